/*
 * Wraps another VertexConsumer and forwards every call, except that colour set through m_6122_ is
 * replaced by a rainbow colour built from the clock and the last position given to m_5483_. The
 * position fields are state shared between those two calls, so a vertex takes its hue from the
 * position set before its colour. Builder methods return this, not the delegate, so chained calls
 * stay inside the wrapper.
 */
package com.alritor.randomattribute.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

public final class RainbowGlintVertexConsumer implements VertexConsumer {

    private final VertexConsumer delegate;
    private float x;
    private float y;
    private float z;

    public RainbowGlintVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    private int rainbow() {
        // The millisecond clock modulo 3600 gives a base that climbs from 0 toward 1 every 3.6
        // seconds; at 900 ms into the cycle it is 0.25, and a vertex with x+y+z of 0.5 adds 0.3
        // for 0.55.
        float hue = (float) ((System.currentTimeMillis() % 3600L) / 3600.0);
        hue += (x + y + z) * 0.6F;
        hue -= Mth.m_14143_(hue);
        // Crisp rainbow instead of vanilla white/teal shimmer.
        return Mth.m_14169_(hue, 0.8F, 1.0F);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // The caller's red, green and blue are ignored; the packed rainbow value is split into its
        // high, middle and low bytes, and only the caller's alpha is kept.
        int rgb = rainbow();
        delegate.m_6122_((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float nx, float ny, float nz) {
        delegate.m_5601_(nx, ny, nz);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        delegate.m_7404_(red, green, blue, alpha);
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }
}
