package com.lenovo.launcher.reorder;

/**
 * Contract for applying swap information to items and undoing it; implementations report success
 * as a boolean.
 */
interface ReoderInterface {
    /**
     * Reorders items with the given swap information.
     * 
     * @param info
     *            the swap information
     * @return whether the reorder succeeded
     */
    public boolean reorder(Reorder.SwapItem[][] info);

    /**
     * The reverse of {@link #reorder}.
     * 
     * @param info
     *            the swap information
     * @return whether the reverse reorder succeeded
     */
    public boolean reorderReverse(Reorder.SwapItem[][] info);

    /**
     * Reorders all given sources.
     */
    public boolean reorderAll(Reorder.SwapItem[][][] sources, boolean process);

}
