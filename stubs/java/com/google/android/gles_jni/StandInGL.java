package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES implementation, the GL object that GLSurfaceView hands its
 * renderer. No GL thread or EGL context runs on a JVM, so runs and tests drive frames themselves:
 *
 *   GL11 gl = StandInGL.create();
 *   DriveEngine.instance.onSurfaceCreated(gl, null);
 *   DriveEngine.instance.onSurfaceChanged(gl, width, height);
 *   DriveEngine.instance.onDrawFrame(gl);
 *
 * It draws nothing and keeps no pictures or state: every call does nothing and answers 0, false
 * or null, except glGetString(GL_VERSION), which names OpenGL ES 1.0. On 1.0 the engine keeps its
 * own copies of the model-view and projection matrices (GLWrapper.gl) instead of reading them
 * back, so the camera's matrices, and picking from them, are computed for real.
 */
public final class StandInGL {
    public static final String VERSION = "OpenGL ES-CM 1.0 (stand-in)";

    private StandInGL() {
    }

    public static GL11 create() {
        return (GL11) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        Class<?> type = method.getReturnType();
                        if (name.equals("glGetString")) {
                            return (Integer) args[0] == GL10.GL_VERSION ? VERSION : null;
                        } else if (name.equals("equals")) {
                            return proxy == args[0];
                        } else if (name.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (name.equals("toString")) {
                            return "StandInGL";
                        } else if (type == boolean.class) {
                            return false;
                        } else if (type == int.class) {
                            return 0;
                        } else if (type == float.class) {
                            return 0.0f;
                        }
                        return null;
                    }
                });
    }
}
