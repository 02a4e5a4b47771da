package com.lenovo.launcher.lockscreen.lockpattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder Style class for PatternView. This holds info about the Nodes and Edges.
 * It also has DEFAULT PatternStyle
 * 
 */
public class PatternStyle {
    
    // define states
    public static int STATE_UNSELECTED = 0;
    /**
     * These state values are public and not final, so reassigning one changes how every getColor
     * maps states.
     */
    public static int STATE_SELECTED = 1;
    public static int STATE_CORRECT = 2;
    public static int STATE_ERROR = 3;
    
    /**
     * DEFAULT PatternStyle
     */
    public static PatternStyle DEFAULT = new PatternStyle();
    
    static {
        // set up default node using new
        Node node = new Node();
        // add 1 circle with default size (0.24), dark grey default color,
        //   teal selected and correct color, and red error color
        node.addCircle(0.24f, 0xFF384850, 0xFF009688, 0xFF009688, 0xFFFF3800);
        
        // use node as default node
        DEFAULT.node = node;
        
        // set up default edge 
        Edge edge = new Edge(0.2f, 0xFF009688, 0xFF009688, 0xFFFF3800);
        
        // use edge as default edge
        DEFAULT.edge = edge;
    }

    
    /**
     * Exit has no unselected colour; getColor returns 0 for any other state, so the arrow is meant
     * to show only on active nodes.
     */
    public static class Exit {
        
        /**
         * color in selected state
         */
        public int selectedColor;
        
        /**
         * color in correct state
         */
        public int correctColor;
        
        /**
         * color in error state
         */
        public int errorColor;
        
        /**
         * default constructor
         */
        public Exit() {
            // nothing to do here
        }
        
        /**
         * Constructs a new Exit with the given attributes
         * 
         * @param selectedColor color value of selected state
         * @param correctColor color value of correct state
         * @param errorColor color value of error state
         */
        public Exit(int selectedColor, int correctColor, int errorColor) {
            // Colours are packed ARGB ints like the defaults above, so alpha must be in the top
            // byte or the colour draws fully transparent.
            this.selectedColor = selectedColor;
            this.correctColor = correctColor;
            this.errorColor = errorColor;
        }
        
        /**
         * Returns the color value at the given state. 
         * If state is not one of {PatternStyle.STATE_SELECTED,
         * PatternStyle.STATE_CORRECT, PatternStyle.STATE_ERROR}
         * then 0 will be returned.
         * 
         * @param state
         * @return
         */
        public int getColor(int state) {
            // set color to a reasonable default
            int color = 0;
            // set it to selected if selected
            if (state == PatternStyle.STATE_SELECTED) {
                color = selectedColor;
            } else if (state == PatternStyle.STATE_CORRECT) {
                color = correctColor;
            } else if (state == PatternStyle.STATE_ERROR) {
                color = errorColor;
            }
            // done here
            return color;
        } 
    }
    
    /**
     * Style of an edge between 2 nodes.
     * Defines the stroke color at different states
     * 
     */
    public static class Edge {
        
        /**
         * The stroke width as a ratio
         */
        public float ratio;
        
        /**
         * color in unselected state
         */
        public int color;
        
        /**
         * color in correct state
         */
        public int correctColor;
        
        /**
         * color in error state
         */
        public int errorColor;

        /**
         * default constructor
         */
        public Edge() {
            // nothing to do here
        }
        
        /**
         * Constructs a new Edge with the given attributes
         * 
         * @param ratio stroke width as a ratio
         * @param color color value at unselected state
         * @param correctColor color value at correct state
         * @param errorColor color value at error state
         */
        public Edge(float ratio, int color, int correctColor, int errorColor) {
            this.ratio = ratio;
            this.color = color;
            this.correctColor = correctColor;
            this.errorColor = errorColor;
        }
        
        /**
         * Returns the color value at the given state. 
         * If state is not one of {PatternStyle.STATE_CORRECT, PatternStyle.STATE_ERROR}
         * then the unselected color will be returned.
         * 
         * @param state
         * @return
         */
        public int getColor(int state) {
            // set color to a reasonable default
            int edgeColor = this.color;
            // Edge has no selected colour; STATE_SELECTED falls through to the unselected colour.
            if (state == PatternStyle.STATE_CORRECT) {
                edgeColor = correctColor;
            } else if (state == PatternStyle.STATE_ERROR) {
                edgeColor = errorColor;
            }
            // done here
            return edgeColor;
        } 
    }
    
    /**
     * Style of a Node in the PatternView
     * 
     */
    public static class Node {
        
        /**
         * Circle Style list
         */
        public final List<Circle> circles = new ArrayList<Circle>();
        
        /**
         * Exit Style. Can be null.
         */
        public Exit exit;
        
        /**
         * Animation active circle. Defaults to 0
         */
        public int animCircle = 0;
        
        
        /**
         * Adds a Circle to circles style list.
         * Circles are sorted by ratio, smallest first.
         * 
         * @param ratio The diameter of the circle as a ratio of the node diameter
         * @param color Color at unselected state
         * @param selectColor Color at select state
         * @param correctColor Color at correct state
         * @param errorColor Color at error state
         * @return True if circle has been added to circles list
         */
        public synchronized boolean addCircle(float ratio, int color, int selectColor, 
                int correctColor, int errorColor) {
            // add circle, return result
            boolean result = circles.add(new Circle(ratio, color, selectColor, correctColor, errorColor));

            // sort the circles in ascending order by size
            Collections.sort(circles);
            
            // The sort keeps circles smallest first, so NodeDrawable draws circle 0 underneath and
            // index 1 sizes the arrow.
            return result;
        }
        
        /**
         * Sets node's exit state to the given colors
         * 
         * @param selectColor Color at select state
         * @param correctColor Color at correct state
         * @param errorColor Color at error state
         */
        public void setExit(int selectColor, int correctColor, int errorColor) {
            // Each call replaces the whole Exit object; existing drawables pick up the change on
            // their next setNodeState call.
            exit = new Exit(selectColor, correctColor, errorColor);
        }
        
        /**
         * Sets the animCircle to the given animCircle
         * 
         * @param animCircle The index of Circle in circles to animate
         * @see circles
         */
        public void setAnimCircle(int animCircle) {
            // set the circle
            this.animCircle = animCircle;
        }
    }
    
    /**
     * Style of a Circle in Node
     * 
     */
    public static class Circle implements Comparable<Circle> {

        /**
         * Diameter of the circle as ratio of the node diameter
         */
        public float ratio;
        
        /**
         * Color at unselected state
         */
        public int color;
        
        /**
         * Color at selected state
         */
        public int selectedColor;
        
        /**
         * Color at correct state
         */
        public int correctColor;
        
        /**
         * Color at error state
         */
        public int errorColor;
        
        /**
         * Radius of the circle as number of pixels.
         * This is calculated at runtime when drawing
         */
        public int radius;

        /**
         * Default constructor
         */
        public Circle() {
            // nothing to initialize here
        }
        
        /**
         * Constructs a Circle with given attributes
         * 
         * @param ratio Diameter of the circle as ratio of the node diameter
         * @param color Color at unselected state
         * @param selectedColor Color at selected state
         * @param correctColor Color at correct state
         * @param errorColor Color at error state
         */
        public Circle(float ratio, int color, int selectedColor, 
                int correctColor, int errorColor) {
            // set the attributes
            this.ratio = ratio;
            // A circle of ratio 1 fills the node diameter; ring thickness comes from the gap to
            // the next smaller circle.
            this.color = color;
            this.selectedColor = selectedColor;
            this.correctColor = correctColor;
            this.errorColor = errorColor;
        }

        /**
        *  Compares 2 circle styles using their individual ratio
        */
        @Override
        public int compareTo(Circle another) {
            // return the correct comparison
            int result = 0;
            // Two ratios that differ only by rounding still compare as unequal; equal ratios give
            // 0, and the stable sort keeps their insertion order.
            float diff = this.ratio - another.ratio;
            if (diff > 0) {
                // this Circle has larger ratio so result is 1
                result = 1;
            } else if (diff < 0) {
                result = -1;
            }
            // else return 0
            
            // done here
            return result;
        }

        
        /**
         * Returns the color value at the given state. 
         * If state is not one of {PatternStyle.STATE_SELECTED,
         * PatternStyle.STATE_CORRECT, PatternStyle.STATE_ERROR}
         * then the unselected color will be returned.
         * 
         * @param state
         * @return
         */
        public int getColor(int state) {
            // set color to a reasonable default
            int color = this.color;
            // set it to selected if selected
            if (state == PatternStyle.STATE_SELECTED) {
                color = selectedColor;
            } else if (state == PatternStyle.STATE_CORRECT) {
                color = correctColor;
            } else if (state == PatternStyle.STATE_ERROR) {
                color = errorColor;
            }
            // done here
            return color;
        } 
        
        
    }
    
    
    /**
     * The node style
     */
    public Node node;
    
    /**
     * The edge style
     */
    public Edge edge;

    /**
     * Creates a new empty PatternStyle object
     */
    public PatternStyle() {
        // nothing else to do here
    }

    /**
     * Creates a new PatternStyle object with the given node and edge styles
     * 
     * @param node NodeStyle
     * @param edge
     */
    public PatternStyle(Node node, Edge edge) {
        // Both styles are kept by reference, so later edits to node or edge also change every view
        // holding this object.
        this.node = node;
        this.edge = edge;
    }
}
