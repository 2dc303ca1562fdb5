/*
 * Collects the specs of the running device on launch and, once the user confirms, publishes them
 * to a remote resource catalogue through a Volley queue. onCreate fills the shared `device`
 * object: the Vulkan version from system features, the GL ES version from the activity manager,
 * and the GL vendor, renderer and extensions from a hidden GLSurfaceView renderer. It also narrows
 * `app.validUpload`. A tap on the floating button runs startUploadWorkflow, then checkForUpdates,
 * checkResources (page by page) and upload, each step starting from the previous request's success
 * callback. Every request is tagged with the activity so onDestroy can cancel whatever is still
 * pending.
 */
package project

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.text.Charsets

import org.json.JSONObject

import project.databinding.ActivityMainBinding

import timber.log.Timber

/**
 * Host activity for the navigation graph. It is also the single place where device data is
 * gathered and the publish requests are sent.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding
    private var glSurfaceView: GLSurfaceView? = null
    /**
     * Bound to the main looper so the GL renderer thread can hand view changes back to the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created in onCreate and used by every request and by onDestroy, so nothing may touch it
     * before onCreate runs.
     */
    lateinit var queue: RequestQueue
    /**
     * Read from string resources on each access and sent as the API key header on all three
     * request types.
     */
    private val apiKey: String
        get() = getString(R.string.slions_api_key)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        queue = Volley.newRequestQueue(this)

        val t0 = System.currentTimeMillis()
        // The elapsed time around reset is only logged, to show how long the device data takes to
        // gather.
        device.reset(this)
        val t1 = System.currentTimeMillis()
        Timber.d("Fetch time: ${t1-t0} ms")

        // Multi-window and picture-in-picture queries need API 24. Each check here ANDs into the
        // flag, so it can clear the flag but never set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            app.validUpload = app.validUpload && !isInMultiWindowMode()
            app.validUpload = app.validUpload && !isInPictureInPictureMode()
        }
        // Only the type bits of uiMode are compared. For example, car, desk or VR headset types
        // fall outside this set and turn uploads off.
        app.validUpload = app.validUpload and
                ((this.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) in setOf(
                    Configuration.UI_MODE_TYPE_NORMAL,
                    Configuration.UI_MODE_TYPE_TELEVISION,
                    Configuration.UI_MODE_TYPE_APPLIANCE,
                    Configuration.UI_MODE_TYPE_WATCH))

        // Vulkan support comes from the package manager's feature list, so no GL surface is needed
        // for it.
        device.vulkanVersion = getVulkanVersion()

        // Retrieve OpenGL ES version from DeviceConfigurationInfo
        // Do not use GL_VERSION as the result from onSurfaceCreated is not initialized at this time
        // And you have to draw something before you can get it.
        // But vulkan version is in the system features so no need of surface here
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        device.glVersion = configurationInfo.glEsVersion

        // Inflate the interface
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // Built from the nav graph, so the graph's start destination counts as top level and shows
        // no Up arrow.
        appBarConfiguration = AppBarConfiguration(findNavController(R.id.nav_host_fragment_content_main).graph)
        // Title is "name – brand" with an en dash between the two parts.
        supportActionBar?.title = device.name + " \u2013 " + device.brand
        // The rooted check wins over the validUpload check. The button is hidden before the
        // workflow starts so it can't be tapped twice, and the cancel and failure paths show it
        // again.
        binding.fab.setOnClickListener { view ->
            if (isDeviceRooted()) {
                Toast.makeText(this, "Can't upload rooted device", Toast.LENGTH_LONG).show()
            } else if (!app.validUpload) {
                Toast.makeText(this, "Upload denied. Don't use multi windows mode. Update or restart the app.", Toast.LENGTH_LONG).show()
            } else {
                view.visibility = View.GONE
                startUploadWorkflow()
            }
        }

        // Retrieve OpenGL driver informations from a GLSurfaceView
        glSurfaceView = GLSurfaceView(this)
        // Asks for 8-bit RGBA with a 16-bit depth buffer and no stencil buffer.
        glSurfaceView?.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        glSurfaceView?.setRenderer(glRenderer)
        // The view has to be attached to get a surface, and that surface is what makes
        // onSurfaceCreated fire and fill the GL strings.
        binding.root.addView(glSurfaceView)
    }

    override fun onDestroy() {
        super.onDestroy()
        queue.cancelAll(this)
    }

    /**
     * Runs on the GL thread, so the device fields it sets are written from that thread rather than
     * the UI thread.
     */
    private val glRenderer = object : GLSurfaceView.Renderer {
        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
            // GL platform
            device.glVendor = gl.glGetString(GL10.GL_VENDOR)
            device.glRenderer = gl.glGetString(GL10.GL_RENDERER)
            // GL extensions supported by this GPU implementation
            device.glExtensions = gl.glGetString(GL10.GL_EXTENSIONS)
            // Hide the surface once the driver strings are read
            handler.post {
                // Visibility is a view change, so it goes through the main-thread handler instead
                // of running on the GL thread.
                glSurfaceView?.visibility = View.GONE
            }
        }
        // Nothing is ever drawn: the renderer only exists to read driver strings once the surface
        // exists.
        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) { }
        override fun onDrawFrame(gl: GL10) { }
    }

    /**
     * Returns a "major.minor.patch" string, or "Not supported" below API 24 or when the feature is
     * absent.
     */
    private fun getVulkanVersion(): String {
        // Try to enumerate vulkan hardware and return version, else return not supported
        // This only works on android 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return "Not supported"

        var version = 0
        val systemAvailableFeatures = packageManager.getSystemAvailableFeatures()
        // Stops at the first entry named as the Vulkan hardware version feature; any later
        // duplicates are ignored.
        for (info in systemAvailableFeatures) {
            if (info.name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION) {
                version = info.version
                break
            }
        }

        // A version of 0 means the feature entry was never found in the list.
        if (version == 0)
            return "Not supported"

        // The version packs major into bits 22–31, minor into bits 12–21 and patch into bits 0–11.
        // Each shl drops the higher fields, then shr keeps the field: ten bits for major and minor,
        // twelve for patch. For example, 4198400 ((1 shl 22) or (1 shl 12)) gives "1.1.0".
        return "${version shr 22}.${version shl 10 shr 22}.${version shl 20 shr 20}"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so the options menu has no items.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            // The settings item is consumed with no action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Navigation handles Up first; only if it can't navigate does the default activity
        // behaviour run.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * First step after the user confirms. It reads "version_string" from the first element of the
     * "versions" array and compares it with the app's own version string. A match moves on to
     * checkResources; a difference stops the workflow.
     */
    private fun checkForUpdates() {
        val url = getString(R.string.slions_update_check_url)
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            { response: JSONObject ->
                val currentVersion = "0.4.0"
                val versionString = response
                    .getJSONArray("versions")
                    .getJSONObject(0)
                    .getString("version_string")

                // The comparison is plain string inequality, not an ordering. For example, "0.3.0"
                // and "1.0.0" both count as an update when compared with "0.4.0".
                if (versionString != currentVersion) {
                    // Clearing the flag makes every later button tap stop at the validUpload
                    // check.
                    app.validUpload = false
                    binding.fab.visibility = View.VISIBLE
                    Snackbar.make(
                        binding.root,
                        getString(R.string.update_available) + " - v" + versionString,
                        5000
                    )
                        .setAction(R.string.show) { view ->
                            val url = getString(R.string.url_app_home_page)
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(url)
                                // The target page is opened with an extra marking the app itself
                                // as the source.
                                putExtra("SOURCE", "SELF")
                            }
                            startActivity(intent)
                        }
                        .show()
                } else {
                    checkResources()
                }
            },
            { error: VolleyError? ->
                binding.fab.visibility = View.VISIBLE
                Toast.makeText(this, "Failed to check for updates", Toast.LENGTH_LONG).show()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["XF-Api-Key"] = apiKey
                return headers
            }
        }
        // The tag is what lets onDestroy's cancelAll find this request.
        request.tag = this
        queue.add(request)
    }

    /**
     * Searches the catalogue one page at a time for an entry with the same model. Each page is its
     * own GET, issued from the previous page's callback, and `page` starts at 1.
     */
    private fun checkResources(page: Int = 1) {
        val url = "https://devicespecs.example/api/resource-categories/5/resources?page=$page"
        val request = object : StringRequest(
            Method.GET, url,
            Response.Listener { response ->
                Timber.d(response)

                // Deserialize response
                val gson = Gson()
                // Gson maps the JSON onto the Resources class by field name, which is why those
                // fields use snake_case names.
                val resources = gson.fromJson(response, Resources::class.java)

                // Find if there is a resource with the exact same android model
                val model = device.model
                // Model strings must match exactly. If several entries match, only the first on
                // this page is used.
                val myResource = resources.resources.find {
                    it.custom_fields.android_model == model
                }

                if (myResource == null) {
                    // For example, with last_page 3, a miss on page 2 requests page 3. A miss on
                    // page 3 ends the search and creates a new entry through upload().
                    if (resources.pagination.current_page == resources.pagination.last_page)
                        upload()
                    else
                        checkResources(page + 1)
                } else {
                    Toast.makeText(this, "Device already published", Toast.LENGTH_LONG).show()
                    // A match is handed to upload, which may still decide that no update is
                    // needed.
                    upload(myResource)
                }
            },
            Response.ErrorListener { error ->
                Timber.d(error.toString())
                // A failure can come with no network response, for instance when no reply arrived.
                // In that case only the error itself is logged.
                error.networkResponse?.let {
                    Timber.d("${it.statusCode}")
                    Timber.d(String(it.data, Charsets.UTF_8))
                }
                binding.fab.visibility = View.VISIBLE
                Toast.makeText(this, "Failed to download published devices", Toast.LENGTH_LONG).show()
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["XF-Api-Key"] = apiKey
                return headers
            }

            // Returns an empty map, so this request adds no parameters of its own.
            override fun getParams(): MutableMap<String, String> {
                Timber.d("getParams")
                val params = HashMap<String, String>()
                return params
            }
        }

        request.tag = this
        queue.add(request)
    }

    /**
     * Returns true on the first condition that holds, checked in this order: newer API, more RAM,
     * more storage, missing battery capacity, missing Wi-Fi field. For example, a device sdk of
     * "34" against a stored "33" returns true without looking at the rest.
     */
    private fun needUpdate(aResource: Resource): Boolean {

        var update = false

        if (Integer.parseInt(device.sdk) > Integer.parseInt(aResource.custom_fields.android_api)) {
            // Update
            update = true
        } else if (Integer.parseInt(device.ram) > Integer.parseInt(aResource.custom_fields.android_ram)) {
            // Update
            update = true
        } else if (Integer.parseInt(device.storage) > Integer.parseInt(aResource.custom_fields.android_storage)) {
            // Update
            update = true
        } else if (aResource.custom_fields.android_battery_capacity == null) {
            // Update
            update = true
        } else if (aResource.custom_fields.android_wifi == null) {
            // Update
            update = true
        }
        return update
    }

    /**
     * With no resource, it POSTs a new catalogue entry. With a resource, it first asks needUpdate
     * and then POSTs to that entry's own path.
     */
    private fun upload(aResource: Resource? = null) {
        var url = "https://devicespecs.example/api/resources"
        if (aResource != null) {
            if (!needUpdate(aResource)) {
                Toast.makeText(this, "No update needed", Toast.LENGTH_LONG).show()
                return
            }
            // For example, resource_id 42 makes the path end in "/42", which targets the existing
            // entry.
            url += "/" + aResource.resource_id
            Toast.makeText(this, "Updating device specs…", Toast.LENGTH_LONG).show()
        }
        val request = object : StringRequest(
                Request.Method.POST, url,
                Response.Listener { response ->
                    Timber.d(response)
                    if (aResource == null)
                        Toast.makeText(this, "Device published", Toast.LENGTH_LONG).show()
                    else
                        Toast.makeText(this, "Device updated", Toast.LENGTH_LONG).show()
                },
                Response.ErrorListener { error ->
                    Timber.d(error.toString())
                    error.networkResponse?.let {
                        Timber.d("${it.statusCode}")
                        Timber.d(String(it.data, Charsets.UTF_8))
                    }
                    binding.fab.visibility = View.VISIBLE
                    Toast.makeText(this, "Failed to publish device", Toast.LENGTH_LONG).show()
                }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["XF-Api-Key"] = apiKey
                return headers
            }

            // Volley form-encodes this map as the POST body. Keys in the "custom_fields[...]" form
            // address the catalogue's custom fields.
            override fun getParams(): MutableMap<String, String> {
                Timber.d("getParams")
                val params = HashMap<String, String>()
                params["resource_category_id"] = "5"
                params["resource_type"] = "fileless"
                params["description"] = "\u2013"

                // Only a new entry sends title, brand, name, model and SoC. An update sends RAM
                // only when the device reports more than the stored value, and battery capacity
                // only when it is missing.
                if (aResource == null) {
                    params["title"] = device.brand + " " + device.name
                    params["custom_fields[android_brand]"] = device.brand
                    params["custom_fields[android_name]"] = device.name
                    params["custom_fields[android_model]"] = device.model
                    params["custom_fields[android_ram]"] = device.ram
                    params["custom_fields[android_soc]"] = device.soc
                    params["custom_fields[android_battery_capacity]"] = round(device.batteryCapacity(), 0).toInt().toString()
                } else {
                    if (Integer.parseInt(device.ram) > Integer.parseInt(aResource.custom_fields.android_ram))
                        params["custom_fields[android_ram]"] = device.ram
                    if (Integer.parseInt(device.storage) > Integer.parseInt(aResource.custom_fields.android_storage))
                        params["custom_fields[android_storage]"] = device.storage
                    if (aResource.custom_fields.android_battery_capacity == null)
                        params["custom_fields[android_battery_capacity]"] = round(device.batteryCapacity(), 0).toInt().toString()
                }

                // For example, storage "128" and RAM "8" give "128 GB – 8 GB – " followed by the
                // model.
                params["tag_line"] =
                    device.storage + " GB \u2013 " + device.ram + " GB \u2013 " + device.model

                params["custom_fields[android_release]"] = device.release
                params["custom_fields[android_api]"] = device.sdk
                params["custom_fields[android_storage]"] = device.storage

                params["custom_fields[android_gpu]"] = device.glVendor + " " + device.glRenderer
                params["custom_fields[android_gles]"] = device.glVersion
                params["custom_fields[android_vulkan]"] = device.vulkanVersion
                // The driver reports extensions separated by spaces; here each one is put on its
                // own line.
                params["custom_fields[android_gl_extensions]"] = device.glExtensions.replace(" ", "\n")

                params["custom_fields[android_bluetooth]"] = device.bluetooth.toString()
                params["custom_fields[android_bluetooth_le]"] = device.bluetoothLowEnergy.toString()
                params["custom_fields[android_wifi]"] = device.wifi.toString()
                params["custom_fields[android_wifi5g]"] = device.wifi5g.toString()
                params["custom_fields[android_wifi6g]"] = device.wifi6g.toString()
                params["custom_fields[android_wifi60g]"] = device.wifi60g.toString()
                params["custom_fields[android_gps]"] = device.gps.toString()
                params["custom_fields[android_nfc]"] = device.nfc.toString()
                params["custom_fields[android_ir]"] = device.ir.toString()
                params["custom_fields[android_uwb]"] = device.uwb.toString()

                // Only the first display is published
                val display = device.displays[0]
                // Written as the larger dimension × the smaller one, for example 2400×1080,
                // whatever the current orientation.
                params["custom_fields[display_0_resolution]"] =
                    "${display.large}" + "\u00d7" + "${display.small}"
                params["custom_fields[display_0_size]"] = round(display.diagonalIn(),1).toString()
                params["custom_fields[display_0_refresh_rate]"] = display.refreshRate.roundToInt().toString()
                // Published as "HDR" when the display reports HDR support, otherwise "SDR".
                params["custom_fields[display_0_dynamic_range]"] = if (display.isHdr) "HDR" else "SDR"

                params["custom_fields[config_0_smallest_width]"] = device.smallestWidth
                // Width and height are parsed as integers, so the long and short edges come out
                // the same in either orientation. For example, width 1080 and height 2400 give a
                // long edge of 2400 and a short edge of 1080.
                params["custom_fields[config_0_long_edge]"] = max(Integer.parseInt(device.width), Integer.parseInt(device.height)).toString()
                params["custom_fields[config_0_short_edge]"] = min(Integer.parseInt(device.width), Integer.parseInt(device.height)).toString()
                params["custom_fields[config_0_density]"] = device.dpi

                return params
            }
        }
        request.tag = this
        queue.add(request)
    }

    /**
     * Entry point of the publish flow, called from the button. The dialog can't be cancelled, so
     * it closes only through one of its buttons. "No" shows the button again and "Yes" starts the
     * update check.
     */
    private fun startUploadWorkflow() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle("Publish your device specs")
        builder.setMessage("Upload specs to devicespecs.example?")
        builder.setCancelable(false)
        builder.setNegativeButton("No") { dialog, which ->
            binding.fab.visibility = View.VISIBLE
        }
        builder.setPositiveButton("Yes") { dialog, which ->
            checkForUpdates()
        }
        builder.show()
    }
}
