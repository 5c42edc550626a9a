package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.dolphin.AppBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares models by name: models built in code are registered, and model files are read once from
 * the APK's assets.
 */
public class Model3DManager {
    private static Model3DManager instance;

    private final HashMap<String, Model3D> models = new HashMap<String, Model3D>();

    public static synchronized Model3DManager instance() {
        if (instance == null) {
            instance = new Model3DManager();
        }
        return instance;
    }

    public synchronized void registerModel3D(Model3D model, String name) {
        models.put(name, model);
    }

    /**
     * The model registered or loaded under fileName, reading it on first use. Returns null for a
     * null name or a file that can't be read.
     */
    public synchronized Model3D loadWithFileName(String fileName) {
        Model3D model = models.get(fileName);
        if (model == null && fileName != null) {
            try {
                model = readObj(new BufferedReader(new InputStreamReader(AppBase.instance().getAssets().open(fileName))));
                models.put(fileName, model);
            } catch (IOException e) {
                Log.d("Storm8", "Model3DManager: can't read " + fileName, e);
            }
        }
        return model;
    }

    /**
     * Reads a Wavefront OBJ model: "v x y z" positions, "vt u v" texture coordinates and "f"
     * faces of "position/texcoord" indices (1-based). Faces of more than three corners are split
     * into a fan of triangles. Vertex colours are white.
     */
    private static Model3D readObj(BufferedReader reader) throws IOException {
        ArrayList<float[]> positions = new ArrayList<float[]>();
        ArrayList<float[]> texCoords = new ArrayList<float[]>();
        ArrayList<InterleavedVertex> triangles = new ArrayList<InterleavedVertex>();
        InterleavedVertex first = null;
        InterleavedVertex previous = null;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v")) {
                    positions.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
                } else if (t[0].equals("vt")) {
                    texCoords.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]) });
                } else if (t[0].equals("f")) {
                    for (int i = 1; i < t.length; i++) {
                        String[] idx = t[i].split("/");
                        InterleavedVertex v = new InterleavedVertex();
                        float[] p = positions.get(Integer.parseInt(idx[0]) - 1);
                        v.x = p[0];
                        v.y = p[1];
                        v.z = p[2];
                        if (idx.length > 1 && idx[1].length() > 0) {
                            float[] uv = texCoords.get(Integer.parseInt(idx[1]) - 1);
                            v.u = uv[0];
                            v.v = uv[1];
                        }
                        v.r = v.g = v.b = v.a = 255;
                        // Each corner after the second closes a triangle with the first corner and
                        // the previous one.
                        if (i == 1) {
                            first = v;
                        } else if (i >= 3) {
                            triangles.add(first);
                            triangles.add(previous);
                            triangles.add(v);
                        }
                        previous = v;
                    }
                }
            }
        } finally {
            reader.close();
        }
        Model3D model = new Model3D(triangles.size());
        model.vertexCount = triangles.size();
        triangles.toArray(model.vertices);
        return model;
    }
}
