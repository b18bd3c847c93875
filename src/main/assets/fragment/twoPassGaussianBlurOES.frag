// First pass of the separable Gaussian blur, reading an external (SurfaceTexture) texture.
#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vBlurCo[5];
uniform samplerExternalOES uTexture;

void main() {
    vec4 sum = texture2D(uTexture, vBlurCo[0]) * 0.204164;
    sum += texture2D(uTexture, vBlurCo[1]) * 0.304005;
    sum += texture2D(uTexture, vBlurCo[2]) * 0.304005;
    sum += texture2D(uTexture, vBlurCo[3]) * 0.093913;
    sum += texture2D(uTexture, vBlurCo[4]) * 0.093913;
    gl_FragColor = sum;
}
