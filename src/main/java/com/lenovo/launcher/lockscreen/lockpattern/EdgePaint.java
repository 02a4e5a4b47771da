package com.lenovo.launcher.lockscreen.lockpattern;

import android.graphics.Paint;

public class EdgePaint extends Paint {
    
    /*
     * 关联的单线样式类
     */
    private PatternStyle.Edge mEdge;

    /*
     * 构造方法，为创建对象
     */
    public EdgePaint(PatternStyle.Edge edge) {
        // initialise Paint
        super();
        
        // assign style
        mEdge = edge;
        // set the color
        setColor(mEdge.color);
        // Round caps make each stroke end in a half circle, so edges meeting at a node centre join
        // without visible corners.
        setStrokeCap(Cap.ROUND);
        setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /*
     * 设置画笔的颜色
     */
    public void setPaintColor(int state) {
        // set the color
        setColor(mEdge.getColor(state));
    }
    
    /**
     * Replacing the style resets the paint to the new unselected colour; call setPaintColor
     * afterwards to restore a state colour.
     */
    public void setEdge(PatternStyle.Edge edge) {
        mEdge = edge;
        // set the color
        setColor(mEdge.color);
    }
}
