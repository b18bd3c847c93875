// One pass of a separable blur: five taps along (texelWidthOffset, texelHeightOffset).
attribute vec4 aVertexCo;
attribute vec2 aTextureCo;
uniform mat4 uVertexMatrix;
uniform mat4 uTextureMatrix;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
varying vec2 vBlurCo[5];

void main() {
    gl_Position = uVertexMatrix * aVertexCo;
    vec2 center = (uTextureMatrix * vec4(aTextureCo, 0.0, 1.0)).xy;
    vec2 step = vec2(texelWidthOffset, texelHeightOffset);
    vBlurCo[0] = center;
    vBlurCo[1] = center - step * 1.407333;
    vBlurCo[2] = center + step * 1.407333;
    vBlurCo[3] = center - step * 3.294215;
    vBlurCo[4] = center + step * 3.294215;
}
