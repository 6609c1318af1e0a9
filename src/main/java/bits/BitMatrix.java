package bits;

import java.util.Arrays;

/**
 * <p>Represents a 2D matrix of bits. In function arguments below, x is the column position,
 * and y is the row position. The ordering is always x, y. The origin is at the top-left.</p>
 *
 */
public final class BitMatrix implements Cloneable {

    public int width;
    public int height;
    /**
     * Ints per row. Each row starts on a fresh int, so a row of width 33 uses 2 ints.
     */
    public int rowSize;
    public int[] bits;

    /**
     * @param x The horizontal component (i.e. which column)
     * @param y The vertical component (i.e. which row)
     * @return value of given bit in matrix
     */
    public boolean get(int x, int y) {
        // E.g. x = 40, y = 2, rowSize = 2 reads word 2 * 2 + 1 = 5, bit 40 & 31 = 8.
        int offset = y * rowSize + (x / 32);
        // Least significant bit first, as in BitArray. x and y are not checked against width and
        // height.
        return ((bits[offset] >>> (x & 0x1f)) & 1) != 0;
    }

    @Override
    public Object clone() {
        int[] copiedBits = bits.clone();
        // Copies the dimensions and a fresh copy of the words, so the two matrices never share
        // storage.
        BitMatrix copy = new BitMatrix();
        copy.width = width;
        copy.height = height;
        copy.rowSize = rowSize;
        copy.bits = copiedBits;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitMatrix)) {
            return false;
        }
        BitMatrix other = (BitMatrix) o;
        return width == other.width &&
               height == other.height &&
               rowSize == other.rowSize &&
               Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        int hash = width;
        hash = 31 * hash + width;
        hash = 31 * hash + height;
        hash = 31 * hash + rowSize;
        hash = 31 * hash + Arrays.hashCode(bits);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(height * (width + 1));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set bits print "X ", clear bits print two spaces; each row ends with a newline.
                result.append(get(x, y) ? "X " : "  ");
            }
            result.append('\n');
        }
        return result.toString();
    }

}
