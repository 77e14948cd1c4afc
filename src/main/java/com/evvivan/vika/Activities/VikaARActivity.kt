/*
 * Shows a Sceneform AR scene and places one 3D model, loaded from a path under external storage,
 * on a detected plane at the screen center. onCreate builds the model path from the "filePath"
 * extra, then checkPermissions requires storage, camera and internet permissions and is re-entered
 * from onRequestPermissionsResult once they are granted. checkAvailability polls ARCore until its
 * answer is final, then wires the scene update listener and the action button. A tap hit-tests the
 * current frame, anchors to the first plane hit, loads the model asynchronously and attaches it as
 * a transformable node, then hides the button.
 */
package com.evvivan.vika.Activities

import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.ar.core.Anchor
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.TransformableNode
import com.evvivan.vika.R

class VikaARActivity : AppCompatActivity() {

    private lateinit var arFragment: ArFragment
    /**
     * Base directory on external storage; onCreate appends the extra's relative path to it.
     */
    var path : String = Environment.getExternalStorageDirectory().getPath()+"/VikaSolutions/"
    var fileName : String = "Nativo/Nativo.sfb"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vika_ar)

        try {
            // A missing "filePath" key appends the default fileName; missing extras make the !!
            // throw, which the catch handles.
            path = path + intent.extras!!.getString("filePath", fileName)
        }catch (e:Exception){
            // In that case the path is fileName alone, without the storage prefix.
            path = fileName
        }
        Log.e("Path",path)
        checkPermissions()
    }

    private fun checkPermissions(){
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED ){
            checkAvailability()
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        arrayOf(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.INTERNET
                        ), 101)
                // onRequestPermissionsResult checks again once the user has answered
            }else{
                Toast.makeText(this, "AR no es soportado", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a full grant of every requested permission retries; a denial leaves the activity
        // idle with no AR started.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            checkPermissions()
        }
    }

    private fun checkAvailability(){
        val availability = ArCoreApk.getInstance().checkAvailability(this)
        // A transient result means ARCore is still checking, so this re-polls every 200 ms until
        // it is supported or unsupported.
        if(availability.isTransient){
            Handler().postDelayed({
                checkAvailability()
            },200)
        }else{
            if(availability.isSupported){
                startAR()
            }else{
                Toast.makeText(this, "AR no es soportado", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    private fun startAR(){
        setUpUI()
        setUpListener()
    }

    private fun setUpUI(){
        val fragment = supportFragmentManager.findFragmentById(R.id.f_ava_scene)

        // The cast throws if the layout's fragment is not an ArFragment.
        arFragment = fragment as ArFragment
    }

    private fun setUpListener(){
        val arSceneView = arFragment.arSceneView

        // Passes each frame's time to the fragment so its plane detection and UI keep updating.
        arSceneView.scene.addOnUpdateListener { frameTime ->
            arFragment.onUpdate(frameTime)
        }

        val action = findViewById<FloatingActionButton>(R.id.fa_ava_action)

        action.setOnClickListener {
            addObject()
        }
    }

    private fun addObject(){
        val arSceneView = arFragment.arSceneView

        val frame = arSceneView.arFrame

        val center = getScreenCenter()

        // arFrame is null until the session has produced a frame, so an early tap does nothing.
        if(frame != null){
            val hits = frame.hitTest(center.x.toFloat(),center.y.toFloat())

            for(hit in hits){
                val trackable = hit.trackable

                // Takes the first hit on a plane whose pose lies inside the plane's polygon; the
                // break also stops the loop below API N, where no anchor is made.
                if(trackable is Plane && trackable.isPoseInPolygon(hit.hitPose)){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val anchor = hit.createAnchor()
                        placeObject(arFragment, anchor)
                    }
                    break
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun placeObject(fragment: ArFragment, anchor: Anchor){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Log.e("Placing",path)
        }
        // The model loads asynchronously; on failure nothing is added and the user is told the
        // file was not found.
        ModelRenderable.builder()
                .setSource(fragment.context, Uri.parse(path))
                .build()
                .thenAccept{ renderable ->
                    addNodeToScene(fragment, anchor, renderable)
                }
                .exceptionally {
                    // Runs for any failure in building the renderable, and returning null ends the
                    // chain.
                    Toast.makeText(this, getString(R.string.file_not_found_exception), Toast.LENGTH_LONG).show()
                    null
                }
    }

    private fun addNodeToScene(fragment: ArFragment, anchor: Anchor, renderable: ModelRenderable){
        val anchorNode = AnchorNode(anchor)
        val node = TransformableNode(fragment.transformationSystem)

        node.renderable = renderable
        (node.scaleController).minScale = 0.1f
        // The model starts at 0.2 on every axis, i.e. one fifth of its authored size.
        node.localScale = Vector3(0.2f,0.2f,0.2f)
        node.setParent(anchorNode)

        val arSceneView = fragment.arSceneView
        arSceneView.scene.addChild(anchorNode)
        node.select()

        val action = findViewById<FloatingActionButton>(R.id.fa_ava_action)
        // Hiding the button after the first placement keeps the scene to one model.
        action.visibility = View.GONE
    }

    override fun onBackPressed() {
        val action = findViewById<FloatingActionButton>(R.id.fa_ava_action)
        // Restores the button before the activity finishes.
        action.visibility = View.VISIBLE
        finish()
        super.onBackPressed()
    }

    private fun getScreenCenter(): Point {
        val vw = findViewById<View>(android.R.id.content)
        // Integer half of the content view, e.g. 1080×1920 gives Point(540, 960); a view not yet
        // laid out gives (0, 0).
        return Point(vw.width / 2, vw.height / 2)
    }
}
