/*
 * Replaces two static style fields of guideme.document.DefaultStyles once that class's static
 * initializer has finished. Guide text then uses Minecraft.f_91055_ as its font, the BODY_TEXT
 * symbolic color and a drop shadow. The target is named by string with remapping disabled, and
 * @Mutable lets the shadowed final fields be reassigned.
 */
package com.alritor.randomattribute.mixin;

import guideme.color.SymbolicColor;
import guideme.style.ResolvedTextStyle;
import guideme.style.TextAlignment;
import guideme.style.TextStyle;
import guideme.style.WhiteSpaceMode;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "guideme.document.DefaultStyles", remap = false)
public class DefaultStylesMixin {

    @Shadow @Final @Mutable
    private static ResolvedTextStyle BASE_STYLE;

    @Shadow @Final @Mutable
    private static TextStyle BODY_TEXT;

    /**
     * Running at the TAIL of <clinit> means these assignments replace the values the initializer
     * set, instead of being overwritten by them.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false)
    private static void randomattributes$standardFont(CallbackInfo ci) {

         // The constructor is positional: the five false flags sit between scale and font, so
         // their order must match ResolvedTextStyle's parameter list.
         BASE_STYLE = new ResolvedTextStyle(
                 1.0F,  // scale
                 false,
                 false,
                 false,
                 false,
                 false,
                 Minecraft.f_91055_, // font
                 SymbolicColor.BODY_TEXT, // color
                 WhiteSpaceMode.NORMAL,
                 TextAlignment.LEFT,
                 true   // dropShadow
         );


        BODY_TEXT = TextStyle.builder()
                .font(Minecraft.f_91055_)
                .color(SymbolicColor.BODY_TEXT)
                .dropShadow(true)
                .build();
    }
}
