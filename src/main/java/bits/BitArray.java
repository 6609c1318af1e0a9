package bits;

import java.util.Arrays;

/**
 * <p>A simple, fast array of bits, represented compactly by an array of ints internally.</p>
 *
 */
public final class BitArray implements Cloneable {

    /**
     * A shared zero-length array means empty instances allocate nothing. The first append replaces
     * it, since any size above 0 exceeds its capacity.
     */
    public static final int[] EMPTY_BITS = {};

    public int size;
    public int[] bits;

    public BitArray() {
        this.size = 0;
        this.bits = EMPTY_BITS;
    }

    /**
     * Leaves the fields unset; the caller fills them in.
     */
    public BitArray(int unused) {}

    public int getSizeInBytes() {
        // Partial bytes round up, e.g. 9 bits take 2 bytes.
        return (size + 7) / 8;
    }

    public void ensureCapacity(int size) {
        if (size > bits.length * 32) {
            // Grows with about one third of headroom. E.g. a request for 100 bits gives
            // ceil(133.3) = 134, so (134 + 31) / 32 = 5 ints, or 160 bits.
            int[] newBits = new int[((int) Math.ceil(size / 0.75f) + 31) / 32];
            System.arraycopy(bits, 0, newBits, 0, bits.length);
            this.bits = newBits;
        }
    }

    /**
     * @param i bit to get
     * @return true iff bit i is set
     */
    public boolean getBit(int i) {
        // Bit i sits in word i / 32 at position i mod 32, least significant first. Only the array
        // bound limits i, not size.
        return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
    }

    /**
     * Appends the given bit.
     *
     * @param bit bit to add
     */
    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            // Appending false writes nothing. That is correct only because bits past size are
            // still zero in a fresh or grown array.
            bits[size / 32] |= 1 << (size & 0x1F);
        }
        size++;
    }

    /**
     * @param value {@code int} containing bits to append
     * @param numBits bits from value to append
     */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        int nextSize = size;
        ensureCapacity(nextSize + numBits);
        int numBitsLeft = numBits;
        while (numBitsLeft > 0) {
            // Takes bits from value most significant first; e.g. value 0b101 with numBits 3
            // appends 1, 0, 1.
            if ((value & (1 << (numBitsLeft - 1))) != 0) {
                bits[nextSize / 32] |= 1 << (nextSize & 0x1F);
            }
            nextSize++;
            numBitsLeft--;
        }
        size = nextSize;
    }

    @Override
    public Object clone() {
        int[] copiedBits = bits.clone();
        BitArray copy = new BitArray(0);
        // The word array is cloned, so changes to the copy never reach this instance.
        copy.bits = copiedBits;
        copy.size = size;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        // Whole arrays are compared, so equal bits with different capacity compare unequal.
        return size == other.size && Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(bits);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size + size / 8 + 1);
        for (int i = 0; i < size; i++) {
            // A space opens each group of 8 bits, including the first; e.g. 10 bits print like "
            // XX.X.X.. X.".
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }

}
