/*
 * Shows a live camera preview on a SurfaceView and passes every preview frame to a
 * CameraViewListener. The surface callbacks drive the camera: surfaceCreated opens one and binds
 * it, surfaceChanged sets the preview size and starts the preview, and surfaceDestroyed releases
 * it. mCamera is null whenever no camera is held.
 */
package com.obrevo.tas;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    // SurfaceHolder
    private SurfaceHolder mHolder;
    private CameraViewListener listener;
    /**
     * Compared with Camera.CameraInfo.facing; it stays 0, the back-facing value, unless
     * setInfoType runs before the surface is created.
     */
    private int mCameraFacing;
  
    public CameraView(Context context, CameraViewListener listener) {
    	super(context);
    	this.listener=listener;

    	// Install a SurfaceHolder.Callback so we get notified when the
    	// underlying surface is created and destroyed.
    	mHolder = getHolder();
    	mHolder.addCallback(this);
    	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	
    }
    
    public void start() {

    }

    public void stop() {

    }
    public void setInfoType(int facing){
    	mCameraFacing=facing;
    }
	
	/**
	 * Reset to null on surfaceDestroyed so that a recreated surface opens a camera again.
	 */
	private Camera mCamera;

	/** Opens the camera whose facing matches the configured info type, or returns null. */
	@TargetApi(9)
	private Camera openFrontFacingCameraGingerbread() {
	    int cameraCount = 0;
	    Camera cam = null;
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    cameraCount = Camera.getNumberOfCameras();

	    // Takes the first camera with the wanted facing that opens; one that throws on open, such
	    // as a camera in use, is logged and the scan goes on.
	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
	        Camera.getCameraInfo( camIdx, cameraInfo );
	        if ( cameraInfo.facing == mCameraFacing) {
	            try {
	                cam = Camera.open( camIdx );
	        		 Log.i("TovFace", "faceing cam open!"+camIdx);
	                break;
	            } catch (RuntimeException e) {
	                Log.e("TovFace", "Camera failed to open: " + e.getLocalizedMessage());
	            }
	        }
	    }

	    return cam;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	    int height) {
	  // preview surface does not exist
	  if (mHolder.getSurface() == null){
	    return;
	  } 
	  if (mCamera == null){
		  return;
	  }
	
	  // stop preview before making changes
	  try {
		  
	    mCamera.stopPreview();
	    
	  } catch (Exception e){
	    // ignore: tried to stop a non-existent preview
	    Log.i("TovFace", "stop prev error:"+e.getMessage());	   
	  }
	
	  // set preview size and start preview with new settings
	  try {
		  // If the device rejects this size, setParameters throws, the catch below logs it, and
		  // the preview is not started.
		  Camera.Parameters params = mCamera.getParameters();
		  params.setPreviewSize(CCUtil.video_width, CCUtil.video_height);
		  mCamera.setParameters(params);

	    mCamera.setPreviewDisplay(holder);
	    // Replaces the callback set in surfaceCreated.
	    mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera) {
				 
				
				listener.onNewBuffer(data);
			}
		});
	    
	    mCamera.startPreview();
	    
	  } catch (Exception e){
		  Log.i("TovFace", "start prev error:"+e.getMessage());	   
	  }
	}

  @TargetApi(9)
@Override
  public void surfaceCreated(SurfaceHolder holder) {
    
    try {
    	if(mCamera==null){
    		
    		 // Falls back to Camera.open(), the first back camera or null, then to index 0; if no
    		 // camera opens, the next call throws and the catch only logs it.
    		 mCamera=openFrontFacingCameraGingerbread();
    		 if(mCamera==null)mCamera = Camera.open();
    		 if(mCamera==null)mCamera = Camera.open(0);
    	}

		// Bound but not started here; surfaceChanged, which follows surface creation, starts the
		// preview at the configured size.
		mCamera.setPreviewDisplay(holder);
		
		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera) {
				 
				
				listener.onNewBuffer(data);
			}
		});
	} catch (Exception e) {
		Log.i("TovFace", "surface create fail");

	}
    Log.i("TovFace", "surface created!");

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
	// The callback is cleared before release so that no frame reaches the listener after the
	// camera is gone.
	if(mCamera!=null){
	    mCamera.stopPreview();
	    mCamera.setPreviewCallback(null);
	    mCamera.release();
	    mCamera=null;
	}
    Log.i("TovFace", "surface Destroyed!");

	
  }
	// Receives each preview frame
	public interface CameraViewListener{
		void onNewBuffer(byte[] data);
	}
  	
}
