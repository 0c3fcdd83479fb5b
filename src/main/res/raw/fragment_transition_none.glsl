precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D firstImage;
void main() {
    gl_FragColor = texture2D(firstImage, vTextureCoord);
}
