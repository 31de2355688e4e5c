/**
 * Moves a position through consecutive segments whose lengths come from an int array, forward or
 * backward at a set speed, and tracks which segment holds it and how far in. setValues stores the
 * lengths and their sum, seek puts the position at one end, and advance moves it by elapsed times
 * speed, one boundary at a time. The listener hears of each segment entered and is asked for an
 * action at each crossing. At the far end, loop restarts through seek; otherwise speed drops to 0.
 */
public final class Cursor {
    public int pos;
    public int dir;
    public int speed;
    public int segment;
    public int offset;
    public int segLen;
    public int segStart;
    public int segEnd;
    public Widget listener;
    public int size;
    public int total;
    public int[] values;
    public boolean[] visited;
    public boolean loop;
    /**
     * Set by setValues and cleared at the end of advance; while set, a crossing with a listener
     * present stops before entering the next segment.
     */
    private boolean fresh;

    public Cursor(Widget l, int[] chunks, boolean rebound) {
        listener = l;
        segLen = 1;
        if (chunks == null) {
            return;
        }
        setValues(chunks);
        loop = rebound;
    }

    public final void setValues(int[] chunks) {
        size = chunks.length;
        visited = new boolean[chunks.length];
        total = 0;
        for (int i = 0; i < size; i++) {
            total += chunks[i];
            visited[i] = false;
        }
        values = chunks;
        fresh = true;
    }

    /**
     * Zero n only clears visited. Going backward, segEnd is the lower bound: lengths {3, 5} give
     * pos 7, segStart 7 and segEnd 3.
     */
    public final void seek(int n) {
        if (n > 0) {
            speed = n;
            dir = 1;
            segment = 0;
            pos = 0;
            int chunk = values[0];
            offset = 0;
            segLen = chunk - 1;
            segStart = 0;
            segEnd = chunk - 1;
            if (listener != null) {
                listener.onAnimatorEvent(this);
            }
        } else if (n < 0) {
            speed = -n;
            dir = -1;
            segment = size - 1;
            pos = total - 1;
            int chunk = values[size - 1];
            offset = chunk - 1;
            segLen = chunk - 1;
            segStart = total - 1;
            segEnd = total - chunk;
            if (listener != null) {
                listener.onAnimatorEvent(this);
            }
        }
        for (int i = 0; i < size; i++) {
            visited[i] = false;
        }
    }

    public final Object advance(int elapsed) {
        int stride = elapsed * (dir * speed);
        if (stride == 0) {
            return null;
        }
        Object action = null;
        pos += stride;
        // Clamping to one step past either end still leaves pos beyond the last segment's bound,
        // so the edge branch is reached.
        if (pos > total) {
            pos = total;
        }
        if (pos < -1) {
            pos = -1;
        }
        int edge = (dir == 1) ? (size - 1) : 0;
        // Each pass enters one segment. Forward with {3, 5} and no listener, pos 4 passes segEnd
        // 2, giving segment 1, segStart 3, segEnd 7 and offset 1.
        while (((dir == 1) && (pos > segEnd)) || ((dir == -1) && (pos < segEnd))) {
            if (listener != null) {
                action = listener.createActionFor(this);
                if (fresh) {
                    break;
                }
            }
            if (segment != edge) {
                segment += dir;
                segStart = segEnd + dir;
                segEnd += dir * values[segment];
                if (listener != null) {
                    listener.onAnimatorEvent(this);
                }
            } else {
                if (loop) {
                    seek(dir * speed);
                    return action;
                }
                speed = 0;
                break;
            }
        }
        fresh = false;
        offset = (dir == 1) ? pos - segStart : pos - segEnd;
        segLen = values[segment];
        return action;
    }
}
