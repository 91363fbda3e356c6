package unnamed;

/**
 * Stand-in for the NXP MIFARE SDK's card-type enum (renamed): the NTAG21x chips by their memory.
 */
public enum CardType {
    NTag213, NTag215, NTag216
}
