uniform mat4 uModelMatrix;
uniform mat4 uProjectionMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
    gl_Position = uProjectionMatrix * uModelMatrix * aPosition;
    vTextureCoord = aTextureCoord.xy;
}
