// Stand-in for Mojang DataFixerUpper's MapCodec: only the unit codec the mod builds; the stand-in loader
// decodes a JSON object with it.
package com.mojang.serialization;

import java.util.function.Supplier;

import com.google.gson.JsonObject;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decodeJson(JsonObject json) {
                return value.get();
            }
        };
    }

    /** Reads a value from the fields of a JSON object. */
    public abstract A decodeJson(JsonObject json);
}
