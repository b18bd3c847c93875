// One-pass 5x5 Gaussian blur; uWidth/uHeight is the source size in pixels.
precision mediump float;
varying vec2 vTextureCo;
uniform sampler2D uTexture;
uniform float uWidth;
uniform float uHeight;

void main() {
    vec2 texel = vec2(1.0 / uWidth, 1.0 / uHeight);
    float weights[5];
    weights[0] = 0.0625;
    weights[1] = 0.25;
    weights[2] = 0.375;
    weights[3] = 0.25;
    weights[4] = 0.0625;
    vec4 sum = vec4(0.0);
    for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 5; y++) {
            vec2 offset = vec2(float(x - 2), float(y - 2)) * texel;
            sum += texture2D(uTexture, vTextureCo + offset) * weights[x] * weights[y];
        }
    }
    gl_FragColor = sum;
}
