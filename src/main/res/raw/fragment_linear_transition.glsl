precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D firstImage;
uniform sampler2D secondImage;
uniform vec4 mask;
uniform float progress;
// Fades the first image into the mask colour over the first half and the mask colour into the
// second image over the second half.
void main() {
    vec4 first = texture2D(firstImage, vTextureCoord);
    vec4 second = texture2D(secondImage, vTextureCoord);
    gl_FragColor = progress < 0.5 ? mix(first, mask, progress * 2.0) : mix(mask, second, progress * 2.0 - 1.0);
}
