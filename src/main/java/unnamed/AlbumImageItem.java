package unnamed;

/**
 * A picture the user picked in the album.
 */
public class AlbumImageItem {
    public String path;
}
