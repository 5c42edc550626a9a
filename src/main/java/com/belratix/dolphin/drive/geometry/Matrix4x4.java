/*
 * Holds a 4x4 float matrix in sixteen slots in OpenGL's layout, with translation in slots 12 to 14
 * and the projective terms in 3, 7 and 11, and uses it to rotate or fully transform vertices. The
 * matrix can be built from a quaternion or copied from the current GL modelview or projection
 * matrix. loadFrom reads through one static native buffer that every instance shares.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public class Matrix4x4 {
   public float[] data;
   /**
    * Sixteen floats at four bytes each, in native byte order so GL can write into it directly.
    */
   private static final ByteBuffer bb;
   private static final FloatBuffer fb;
	
	static {
        bb = ByteBuffer.allocateDirect(4*16);
        bb.order(ByteOrder.nativeOrder());
		fb = bb.asFloatBuffer();
    }
	
	public Matrix4x4() {
		data = new float[16];
		identity();
	}
	
	public void identity() {
		zero();
		data[0] = data[5] = data[10] = data[15] = 1.0f;
	}
	
	public void zero() {
		for (int i = 0; i < 16; i++)
			data[i] = 0.0f;
	}
	
	private Vertex rotateVertex4x4(Vertex point) {
		Vertex returnpoint = Vertex.make();
		
		returnpoint.x = point.x*data[0]+point.y*data[4]+point.z*data[8];
		returnpoint.y = point.x*data[1]+point.y*data[5]+point.z*data[9];
		returnpoint.z = point.x*data[2]+point.y*data[6]+point.z*data[10];
		
		return(returnpoint);
	}
	
	/**
	 * Uses only the upper-left 3x3 part, so translation is ignored; the input is copied to locals
	 * first, so point and returnpoint may be the same vertex.
	 */
	public void rotateVertex4x4(Vertex point, Vertex returnpoint) {
		float pointx = point.x;
		float pointy = point.y;
		float pointz = point.z;
		
		returnpoint.x = pointx*data[0]+pointy*data[4]+pointz*data[8];
		returnpoint.y = pointx*data[1]+pointy*data[5]+pointz*data[9];
		returnpoint.z = pointx*data[2]+pointy*data[6]+pointz*data[10];
	}
	
	private Vertex transformVertex4x4(Vertex point) {
		float den =  point.x*data[3]+point.y*data[7]+point.z*data[11]+data[15];
		Vertex returnpoint;
		
		if(den==0.0f) returnpoint = Vertex.make(0.0f,0.0f,0.0f);
		else {
			float x = (point.x*data[0]+point.y*data[4]+point.z*data[8]+data[12])/den;
			float y = (point.x*data[1]+point.y*data[5]+point.z*data[9]+data[13])/den;
			float z = (point.x*data[2]+point.y*data[6]+point.z*data[10]+data[14])/den;
			returnpoint = Vertex.make(x, y, z);
		}
		
		return(returnpoint);
	}
	
	/**
	 * Full transform with a divide by the w term den: an identity matrix with data[12]=5 maps
	 * (1,2,3) to (6,2,3) with den 1. A den of exactly zero yields the origin instead of dividing.
	 */
	public void transformVertex4x4(Vertex point,Vertex returnpoint) {
		float pointx = point.x;
		float pointy = point.y;
		float pointz = point.z;
		float den =  pointx*data[3]+pointy*data[7]+pointz*data[11]+data[15];
		
		if(den==0.0f)  {
			returnpoint.set(0.0f,0.0f,0.0f);
			return;
		}
		float x = (pointx*data[0]+pointy*data[4]+pointz*data[8]+data[12])/den;
		float y = (pointx*data[1]+pointy*data[5]+pointz*data[9]+data[13])/den;
		float z = (pointx*data[2]+pointy*data[6]+pointz*data[10]+data[14])/den;
	
		returnpoint.set(x, y, z);
	}
	
	/**
	 * Fills the rotation part from the quaternion and zeroes translation and the projective terms;
	 * the formulas assume a unit quaternion, and (0,0,0,1) gives the identity.
	 */
	public void set(Quaternion quat) {
		float x2 = quat.x + quat.x;
		float y2 = quat.y + quat.y;
		float z2 = quat.z + quat.z;
		float xx = quat.x * x2;
		float xy = quat.x * y2;
		float xz = quat.x * z2;
		float yy = quat.y * y2;
		float yz = quat.y * z2;
		float zz = quat.z * z2;
		float wx = quat.w * x2;
		float wy = quat.w * y2;
		float wz = quat.w * z2;
		data[0] = 1.0f - (yy + zz);
		data[1] = xy - wz;
		data[2] = xz + wy;
		data[3] = 0.0f;
		data[4] = xy + wz;
		data[5] = 1.0f - (xx + zz);
		data[6] = yz - wx;
		data[7] = 0.0f;
		data[8] = xz - wy;
		data[9] = yz + wx;
		data[10] = 1.0f - (xx + yy);
		data[11] = 0.0f;
		data[12] = 0.0f;
		data[13] = 0.0f;
		data[14] = 0.0f;
		data[15] = 1.0f;
	}
	
	/**
	 * glGetFloatv fills the shared buffer, and clear() resets it for the next call. On OpenGL 1.0
	 * the wrapper's own matrices are read instead, and any mode other than the modelview one gives
	 * the projection.
	 */
	public void loadFrom(int mode) {
		if (!GLWrapper.isOpenGL10) {
			GLWrapper.gl.glGetFloatv(mode, fb);
			for (int i = 0; i < 16; i++) {
				data[i] = fb.get(i);
			}
			fb.clear();
		}
		else {
			if (mode == GL11.GL_MODELVIEW_MATRIX) {
				GLWrapper.gl.mModelView.getMatrix(data, 0);
			}
			else {
				GLWrapper.gl.mProjection.getMatrix(data, 0);
			}
		}
	}
}
