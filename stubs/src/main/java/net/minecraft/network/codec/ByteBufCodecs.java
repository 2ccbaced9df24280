// Stand-in for Minecraft 1.21.1's ByteBufCodecs: VarInt, seven bits a byte with a continuation bit.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    /**
     * Only VAR_INT is kept, while Mojang's ByteBufCodecs has codecs for many more types.
     */
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0)
                    return value;
            }
            throw new IllegalArgumentException("VarInt too big");
        }

        public void encode(ByteBuf buffer, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buffer.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buffer.writeByte(v);
        }
    };
}
