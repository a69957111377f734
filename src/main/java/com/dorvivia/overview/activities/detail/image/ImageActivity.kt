/*
 * Shows one image, loaded with Glide from a URL passed in the launching intent's extras, and
 * closes when the user taps the image container.
 */
package com.dorvivia.overview.activities.detail.image

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import timber.log.Timber

class ImageActivity : AppCompatActivity() {

    private val router = Router(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume, so the image is loaded again each time the screen comes back to
        // the foreground. A missing or empty URL logs an error and closes the screen.
        val imageUrl = intent.extras?.getString(IMAGE_URL_KEY)
        if (imageUrl == null || imageUrl.isEmpty()) {
            Timber.e("Invalid extras")
            finish()
            return
        }
        val requestBuilder = Glide.with(this).load(imageUrl)
        // DiskCacheStrategy.ALL keeps both the source image and its transformed versions on disk.
        requestBuilder.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
        requestBuilder.into(findViewById<ImageView>(R.id.image))
        findViewById<FrameLayout>(R.id.imageContainer).setOnClickListener {
            router.finishActivity()
        }
    }

    companion object {
        /**
         * Callers must put the image URL under this key in the intent extras.
         */
        val IMAGE_URL_KEY = "IMAGE_URL"
    }
}
