// Stand-in for Pixelmon's ShaderParameters: the shader overlay settings an entity carries (no rendering here).
package com.pixelmonmod.pixelmon.client.render.shader;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;

public class ShaderParameters {
    private final ResourceLocation id;
    private final boolean onlyShader;
    private final boolean full;
    private final boolean texture;
    private final Color renderColor;
    private final String blendSrc;
    private final String blendDst;

    private ShaderParameters(Builder b) {
        this.id = b.id;
        this.onlyShader = b.onlyShader;
        this.full = b.full;
        this.texture = b.texture;
        this.renderColor = b.renderColor;
        this.blendSrc = b.blendSrc;
        this.blendDst = b.blendDst;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ResourceLocation getId() {
        return id;
    }

    /** True when only the shader is drawn, without the model. */
    public boolean onlyShader() {
        return onlyShader;
    }

    public static class Builder {
        private ResourceLocation id;
        private boolean onlyShader;
        private boolean full;
        private boolean texture = true;
        private Color renderColor;
        private String blendSrc;
        private String blendDst;

        public Builder id(ResourceLocation id) {
            this.id = id;
            return this;
        }

        public Builder modelAndShader() {
            this.onlyShader = false;
            return this;
        }

        public Builder full() {
            this.full = true;
            return this;
        }

        public Builder renderColor(Color color) {
            this.renderColor = color;
            return this;
        }

        public Builder blendFactors(String src, String dst) {
            this.blendSrc = src;
            this.blendDst = dst;
            return this;
        }

        public Builder texture() {
            this.texture = true;
            return this;
        }

        public Builder noTexture() {
            this.texture = false;
            return this;
        }

        public ShaderParameters build() {
            return new ShaderParameters(this);
        }
    }
}
