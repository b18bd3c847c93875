// Plain quad: position through the vertex matrix, texture coordinates through the texture matrix.
attribute vec4 aVertexCo;
attribute vec2 aTextureCo;
uniform mat4 uVertexMatrix;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCo;

void main() {
    gl_Position = uVertexMatrix * aVertexCo;
    vTextureCo = (uTextureMatrix * vec4(aTextureCo, 0.0, 1.0)).xy;
}
