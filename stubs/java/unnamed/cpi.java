package unnamed;

/**
 * Stand-in for IndexableRecyclerView's EntityWrapper, as the app's build names it (cpi): one row of an indexed list,
 * a letter title or an entity with its letter and its place in the data handed in.
 */
public class cpi<T> {

    private final String index;

    private final T data;

    private final int originalPosition;

    cpi(String index, T data, int originalPosition) {
        this.index = index;
        this.data = data;
        this.originalPosition = originalPosition;
    }

    public String getIndex() {
        return index;
    }

    public T getData() {
        return data;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public boolean isTitle() {
        return data == null;
    }
}
