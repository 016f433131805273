/*
 * Builds one OpenGL ES 2.0 program that draws a texture onto a quad, with vertex positions passed
 * straight through as clip coordinates. MakeProgram must run on a thread with a current GL context
 * and before any drawing, since it stores the attribute locations in the public static fields that
 * draw code reads and leaves the program in use. The four UV arrays give texture coordinates for
 * the same four vertices, with each corner shifted to suit a screen orientation.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.opengl.GLES20;

import java.nio.IntBuffer;

//opengl shader
class SAUtilGLShader {
    private static final String vsImage =
            "attribute vec2 position;" +
            "attribute vec2 texCoord;" +
            "varying vec2 pass_texCoord;" +
            "void main() {" +
            "  gl_Position = vec4(position,0.0,1.0);" +
            "  pass_texCoord = texCoord;" +
            "}";

    private static final String fsImage =
            "precision mediump float;" +
            "varying vec2 pass_texCoord;" +
            "uniform sampler2D s_texture;" +
            "void main() {" +
            "  gl_FragColor = texture2D( s_texture, pass_texCoord);" +
            "}";

    /**
     * Each array holds four (u, v) pairs, one per quad vertex in a fixed order; the orientation
     * variants rotate which texture corner lands on which vertex.
     */
    public static final float[] UV_LANDSCAPE =  new float[]{ 0.0f,0.0f, 0.0f,1.0f, 1.0f,1.0f, 1.0f,0.0f };
    public static final float[] UV_PORTRAIT =  new float[]{ 0.0f,1.0f, 1.0f,1.0f, 1.0f,0.0f, 0.0f,0.0f };
    public static final float[] UV_LANDSCAPE_REVERSE = new float[]{ 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    public static final float[] UV_PORTRAIT_REVERSE = new float[]{ 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

    /**
     * Attribute location of "position", set by MakeProgram; it is -1 if the linked program lacks
     * that attribute.
     */
    public static int positionHandle;
    public static int texCoordLoc;
    private static int programId;

    /**
     * Compiles both shaders, links them into a new program and makes it current, overwriting the
     * stored handles on each call.
     */
    public static void MakeProgram() {
        int prId;
        int vs = _loadShader(GLES20.GL_VERTEX_SHADER,vsImage);
        int fs = _loadShader(GLES20.GL_FRAGMENT_SHADER,fsImage);
        prId = GLES20.glCreateProgram();
        programId = prId;
        GLES20.glAttachShader(prId, vs);
        GLES20.glAttachShader(prId, fs);
        GLES20.glLinkProgram(prId);

        positionHandle = GLES20.glGetAttribLocation(prId, "position");
        texCoordLoc = GLES20.glGetAttribLocation(prId, "texCoord");

        GLES20.glUseProgram (prId);
    }

    private static int _loadShader(int type, String shaderCode) {

        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // check if compilation was successful
        int[] compiled = new int[1];
        GLES20.glGetShaderiv (shader, GLES20.GL_COMPILE_STATUS, IntBuffer.wrap(compiled));

        // On a compile error the info log is written at error level and the shader is deleted, but
        // its id is still returned to MakeProgram.
        if (compiled[0] == 0) {
            SAUtil.log(1, "SA_RENDERING", GLES20.glGetShaderInfoLog(shader), null);
            GLES20.glDeleteShader(shader);
        }
        return shader;
    }
}
