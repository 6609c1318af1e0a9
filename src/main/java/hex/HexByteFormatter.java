package hex;

import kotlin.jvm.functions.Function1;

/** Kind 10 turns one byte into two lowercase hex digits, for joinToString over a digest. */
public final class HexByteFormatter implements Function1<Byte, CharSequence> {
    public final int kind;

    public HexByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final CharSequence invoke(Byte b) {
        return String.format("%02x", b);
    }
}
