package unnamed;

/**
 * The row of a SectionAdapter that heads a section: the section's title.
 */
public class SectionHeader {

    public final String section;

    public SectionHeader(String section) {
        this.section = section;
    }
}
