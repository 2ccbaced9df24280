/*
 * Carries a client request to reforge one attribute on an item. The inventory slot and the
 * attribute's index travel as two variable-length ints. On the server the handler queues
 * RandomAttributes.reforgeAttribute for the sending player. register must run during the
 * payload-registration event so that the type and codec exist on both sides.
 */
package com.alritor.randomattribute.net;

import com.alritor.randomattribute.RandomAttributes;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record ReforgePayload(int inventorySlot, int attributeIndex) implements CustomPacketPayload {
    public static final Type<ReforgePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("randomattributes", "reforge_attribute")
    );

    /**
     * Fields are written and read in this order, slot first and then index, so reordering them
     * changes the wire format for both sides.
     */
    public static final StreamCodec<ByteBuf, ReforgePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReforgePayload::inventorySlot,
            ByteBufCodecs.VAR_INT, ReforgePayload::attributeIndex,
            ReforgePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string for this channel to match.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                TYPE,
                STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        RandomAttributes.reforgeAttribute(context.player(), payload.inventorySlot(), payload.attributeIndex())
                )
        );
    }
}
