/*
 * Linked-list style capacity container.
 * Each level holds a value; the chain is built from a list of capacities.
 */
public final class CounterChain {

    /* value of this level, a number from 0 to capacity - parent.capacity */
    public int value;

    /* capacity of this level */
    public int capacity;

    /* next level in the chain.
     * If parent is null, this is the last level */
    public CounterChain parent;

    /*
     * Factory: Create a chain with 3 levels
     */
    public static final CounterChain createChain(int cap1, int cap2) {
        // Level 3: capacity 1 (last level)
        CounterChain level3 = new CounterChain(1, null);
        
        // Level 2: capacity cap2
        CounterChain level2 = new CounterChain(cap2, level3);
        
        // Level 1: capacity cap1
        CounterChain level1 = new CounterChain(cap1, level2);
        
        return level1;
    }

    /*
     * Factory: Create a chain with 2 levels
     */
    public static final CounterChain createPair(int cap1, int cap2) {
        // Level 2: capacity cap2 (last level)
        CounterChain level2 = new CounterChain(cap2, null);
        
        // Level 1: capacity cap1
        CounterChain level1 = new CounterChain(cap1, level2);
        
        return level1;
    }

    /*
     * Factory: Create a single level (capacity 1)
     */
    public static final CounterChain createSingle() {
        return new CounterChain(1, null);
    }

    /*
     * Private constructor
     */
    private CounterChain(int cap, CounterChain parentChain) {
        capacity = cap;
        parent = parentChain;
    }

    /*
     * Step the chain by +1 or -1; returns the step left over (0 if consumed).
     */
    public final int advance(int increment) {
        if (parent != null) {
            increment = parent.advance(increment);
            if (increment == 1 && value != capacity - parent.capacity) {
                value++;
                return 0;
            }
            if (increment == -1 && value != 0) {
                value--;
                return 0;
            }
        }
        return increment;
    }

    /*
     * Set the counter value explicitly.
     */
    public final void fill(int newValue) {
        if (parent != null) {
            int newParentValue;
            if (newValue > capacity - parent.capacity) {
                value = capacity - parent.capacity;
                newParentValue = newValue - value;
            }
            else {
                value = newValue;
                newParentValue = 0;
            }
            parent.fill(newParentValue);
        }
    }

    /*
     * Get the total value across all levels.
     */
    public final int totalValue() {
        if (parent == null) {
            return 0;
        }
        return value + parent.totalValue();
    }

    /*
     * Get the depth/layer of this counter.
     * Each level is a layer; returns the total number of layers.
     */
    public final int depth() {
        if (parent == null) {
            return 1;
        }
        return 1 + parent.depth();
    }

    /*
     * Check if this level is empty (value == 0).
     */
    public final boolean isEmpty() {
        return value == 0;
    }

    /*
     * Check if this level is full; the last level holds nothing more.
     */
    public final boolean isFull() {
        return parent == null || value == capacity - parent.capacity;
    }
}
