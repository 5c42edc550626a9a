package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ProgressBarBillboardPrimitive extends FarmBillboardPrimitive
{
	// The progress bar grows from 0.0, to 1.0. All progress points
	// have to be normalized.
	public float progress; 
	
	// An array of float, which provides 4 elements: left, top, right, bottom
	// they all are normalized to 0.0 - 1.0 unit.
	// If these margins are specified, the texture UV just needs to have the same set of 
	// left/top/right/bottom edges beside the perimeter, so when the bar is growing, 
	// the edge doesn't spike deformed. For example a round rect edge looks like this:
	/*									  U,V
	   /----------------------------------------------------
	   | /-------------------------------------------------
	   | |                              
	   | |           Draddable Area
	   | |                              (need to tune with
	   | |                               the outline width)
	   | \------|                  
	   |        |                  
	   |        |                  
	   |        |                  
	   |        \___________________________
	   \                                    |
		\___________________________________/(U,V)		
	*/
	protected float[] margin;

	private Vertex cachedResult;
	private Vertex adjustedX, adjustedY, widthModifier, heightModifier;
	
	public static final float kProgressBarStateChangeSpeed = 10.0f;
	/**
	 * Starts in the Enter state at completion 0, so the bar fades and grows in on its first draws.
	 */
	public ProgressBarBillboardPrimitive(DriveStar owner_, float width_, float height_)
	{
		super(owner_);
		cachedResult = Vertex.make();
		adjustedX = Vertex.make();
		adjustedY = Vertex.make();
		widthModifier = Vertex.make();
		heightModifier = Vertex.make();
		margin = new float[4];
		width = width_;
		height = height_;
		
		margin[0] = 0.0f;
		margin[1] = 0.0f;
		margin[2] = 0.0f;
		margin[3] = 0.0f;
		
		layers = new ArrayList<ProgressLayer>();
		
		//this is used for the alpha texture layers,
		//letting them move around (like water-like effect)
		time = 0.0f;
		
		animating = true;
		
		// Seeding lastTime here keeps the first deltaTime small instead of spanning the whole
		// clock value.
		lastTime = GameContext.instance().nowAsDouble();

		drawState = ProgressBarBillboardPrimitive.ProgressBarState.ProgressBarEnter;
		stateChangeCompletion = 0.0f;
		stateChangeSpeed = kProgressBarStateChangeSpeed;
		
		selfUpdating  = false;
	}
	
	@Override
	public void dealloc()
	{
		layers.clear();
		super.dealloc();
	}

	public static class ProgressLayer
	{
		public int texKey;
		public float uTranslationSpeed;	//texture coordinate offset per time unit
		public float vTranslationSpeed;	//texture coordinate offset per time unit
		
		public boolean followsProgress;
	}
	
	/**
	 * Draws one layer into the quad q, moving q's vertices in place. Vertex order is 0 left-top, 1
	 * right-top, 2 right-bottom, 3 left-bottom.
	 */
	public void draw(Quad q, ProgressLayer layer, float progress, float time, float[] margin)
	{	
		// A layer whose texture can't be bound is skipped without drawing.
		if (TextureManager.instance.use(layer.texKey) == false) return;

		//control the transparent area
		float u1 = 0.0f, u2 = progress, v1 = 1.0f, v2 = 0.0f;
		
		if (layer.followsProgress == false)
		{
			u2 = 1.0f;
		}
		
		float width = q.vertex[0].distance(q.vertex[1]);
		float height = q.vertex[1].distance(q.vertex[2]);
		// Only the direction survives the normalize below; the progress scale applied here is
		// discarded.
		q.vertex[1].subtract(q.vertex[0], cachedResult);
		cachedResult.multiply(progress, adjustedX);
		
		q.vertex[1].subtract(q.vertex[2], adjustedY);
		adjustedX.normalize();
		adjustedY.normalize();
		
		// Each margin is a fraction of the full quad size. Left moves 0 and 3 right, top moves 0
		// and 1 down, right moves 1 and 2 left, and bottom moves 2 and 3 up.
		if (layer.followsProgress)
		{
			//adjust the margin, left, top, right, bottom
			adjustedX.multiply(margin[0] * width, cachedResult);
			q.vertex[0].add(cachedResult, q.vertex[0]);
			q.vertex[3].add(cachedResult, q.vertex[3]);
			
			adjustedY.multiply(margin[1] * height, cachedResult);
			q.vertex[0].subtract(cachedResult, q.vertex[0]);
			q.vertex[1].subtract(cachedResult, q.vertex[1]);
			
			adjustedX.multiply(margin[2] * width, cachedResult);
			q.vertex[1].subtract(cachedResult, q.vertex[1]);
			q.vertex[2].subtract(cachedResult, q.vertex[2]);
			
			adjustedY.multiply(margin[3] * height, cachedResult);
			q.vertex[2].add(cachedResult, q.vertex[2]);
			q.vertex[3].add(cachedResult, q.vertex[3]);
		}
		
		// The right edge is rebuilt from the inset left edge. Example: width 100 with left and
		// right margins 0.1 gives an inset span from 10 to 90, so progress 0.5 puts the right edge
		// at 10 + 80 * 0.5 = 50.
		if (layer.followsProgress)
		{
			q.vertex[1].subtract(q.vertex[0], cachedResult);
			cachedResult.multiply(progress, adjustedX);
			q.vertex[0].add(adjustedX, q.vertex[1]);
			q.vertex[3].add(adjustedX, q.vertex[2]);
		}
		
		//this is used for adjust the tiling direction of the water-like water pattern
		//so it looks like moving water
		u1 += layer.uTranslationSpeed * time;
		v1 += layer.vTranslationSpeed * time;
		u2 += layer.uTranslationSpeed * time;
		v2 += layer.vTranslationSpeed * time;

		
		// Vertices are written in strip order 0, 1, 3, 2 so the two triangles of GL_TRIANGLE_STRIP
		// cover the quad.
		vertices[0] = q.vertex[0].x;
		vertices[1] = q.vertex[0].y;
		vertices[2] = q.vertex[0].z;
		
		vertices[3] = q.vertex[1].x;
		vertices[4] = q.vertex[1].y;
		vertices[5] = q.vertex[1].z;
		
		vertices[6] = q.vertex[3].x;
		vertices[7] = q.vertex[3].y;
		vertices[8] = q.vertex[3].z;
		
		vertices[9] = q.vertex[2].x;
		vertices[10] = q.vertex[2].y;
		vertices[11] = q.vertex[2].z;
		
		texcoords[0] = u1; texcoords[1] = v1;		//left top
		texcoords[2] = u2; texcoords[3] = v1;		//right top
		texcoords[4] = u1; texcoords[5] = v2;        //left bot
		texcoords[6] = u2; texcoords[7] = v2;        //right bot

		// Rewind before put so each frame overwrites from the start, then rewind again so GL reads
		// from index 0.
		cachedQuad.vertexBuffer.position(0);
		cachedQuad.vertexBuffer.put(vertices).position(0);

		cachedQuad.texBuffer.position(0);
		cachedQuad.texBuffer.put(texcoords).position(0);
		
		// The color array is off so the glColor4f alpha set in draw() applies to every layer.
		GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cachedQuad.vertexBuffer);
		GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cachedQuad.texBuffer);
		GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	public void stopAnimation()
	{	
		animating = false;
	}
	
	public void resumeAnimation()
	{
		animating = true;
	}
	
	public void setProgressLayerMargins(float left, float top, float right, float bottom)
	{
		margin[0] = left;
		margin[1] = top;
		margin[2] = right;
		margin[3] = bottom;
	}
	
	public void addLayerWithTexture(String texPath, boolean followsProgress, float uTranslationSpeed, float vTranslationSpeed)
	{
		ProgressLayer layer = new ProgressLayer();
		
		layer.texKey = TextureManager.instance.texKeyForTexFile(texPath);
		layer.followsProgress  = followsProgress;
		layer.uTranslationSpeed = uTranslationSpeed;
		layer.vTranslationSpeed = vTranslationSpeed;
		
		layers.add(layer);
	}
	
	@Override
	public void setHidden( boolean shouldBeHidden )
	{
		if ( shouldBeHidden )
		{
			// Leave 'hidden' as false for a little while longer
			drawState = ProgressBarState.ProgressBarExit;
		}
		else
		{
			// Enter here when "shouldBeHidden" is false, which means that the
			// intent is to call FarmBillboardPrimitive's setHidden( false )
			// immediately
			drawState = ProgressBarState.ProgressBarEnter;
			// In this branch this is true only when the bar was hidden, so the time spent hidden
			// is not counted in the next deltaTime.
			if ( shouldBeHidden != hidden )
				lastTime = GameContext.instance().nowAsDouble();
			
			super.setHidden( false );
		}
	}

	@Override
	public void draw()
	{
		// The Exit state fades the bar out and hides it once the fade has finished.
		if ( drawState != ProgressBarState.ProgressBarExit || stateChangeCompletion > 0.0 )
		{
			if ( selfUpdating )
			{
				if ( owner != null )
					progress = owner.progress();
				
				if ( Double.compare( progress, 1.0 ) >= 0 )
				{
					// A self-updating bar hides itself once its progress is full.
					super.setHidden( true );
					return;
				}
			}

			// The clamp runs after the self-updating check, so the value read from owner is also
			// kept within 0..1.
			if ( progress < 0.0f )
				progress = 0.0f;
			
			if ( progress > 1.0f )
				progress = 1.0f;
			
			Vertex currentPosition = super.getPosition();
			if (lastPosition != null && currentPosition.distance(lastPosition) > 0.0f)
				if (drawState == ProgressBarState.ProgressBarEnter)
					stateChangeCompletion = 0.0f;
			if (lastPosition == null)
				lastPosition = Vertex.make();
			currentPosition.multiply(1.0f, lastPosition);
			
			
			double currentTime = GameContext.instance().nowAsDouble();
			double deltaTime = currentTime - lastTime;
			lastTime = currentTime;
			
			if (drawState == ProgressBarState.ProgressBarEnter)
			{
				// completion moves by speed * deltaTime. At speed 10, a full enter or exit takes
				// 0.1 clock units.
				stateChangeCompletion = Math.min(1.0, stateChangeCompletion + stateChangeSpeed * deltaTime);
			}
			else
			{
				stateChangeCompletion = Math.max(0.0, stateChangeCompletion - stateChangeSpeed * deltaTime);
			}

			
			if (animating)
			{
				time += deltaTime;
				if (time > 1000.0f) time = 0.0f; //in case the time gets too big, we manually reset to zero
			}
	
			Size updatedSize = billBoardSize(billboardCenter());
			Camera camera = DriveEngine.currentScene.getCamera(); 
			// At completion 0 each side moves inward by width/16. The top and bottom move by
			// height/4 along the up vector in opposite directions. Both offsets reach 0 at
			// completion 1. Example: width 64 at completion 0.5 moves each side by 2.
			camera.rightVector.multiply(updatedSize.width / 16.0f * (1.0f - (float)stateChangeCompletion), widthModifier);
			camera.upVector.multiply(updatedSize.height / 4.0f * (1.0f - (float)stateChangeCompletion), heightModifier);
						
			// The bar's alpha follows completion, so it fades in together with the size change.
			GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, (float)stateChangeCompletion);
			for (int i = 0; i < layers.size(); ++i)
			{
				ProgressLayer layer = layers.get(i);
				// A quad is fetched for each layer because the layer draw changes its vertices in
				// place.
				Quad quad = billboardQuad();
				quad.vertex[0].add(widthModifier, cachedResult);
				cachedResult.add(heightModifier, quad.vertex[0]);
				quad.vertex[1].subtract(widthModifier, cachedResult);
				cachedResult.add(heightModifier, quad.vertex[1]);
				quad.vertex[2].subtract(widthModifier, cachedResult);
				cachedResult.subtract(heightModifier, quad.vertex[2]);
				quad.vertex[3].add(widthModifier, cachedResult);
				cachedResult.subtract(heightModifier, quad.vertex[3]);
				draw(quad, layer, progress, (float)time, margin);
			}
			// The color is reset so later drawing is not left partly transparent.
			GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		else
		{
			super.setHidden(true);
		}
	}	
	protected ArrayList<ProgressLayer> layers;
	protected boolean animating;
	protected double time;
	protected double lastTime;
	protected Vertex lastPosition;
	enum ProgressBarState {
		ProgressBarEnter,
		ProgressBarExit
	};
	protected ProgressBarState drawState;
	protected double stateChangeCompletion;
	protected float stateChangeSpeed;
	public boolean selfUpdating;
}
