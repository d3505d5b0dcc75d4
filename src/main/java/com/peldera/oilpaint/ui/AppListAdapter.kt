/*
 * Shows a list of apps read from a JSON array, one card per element, each with an icon, a name and
 * a link to that app's store page. The RecyclerView creates each holder through
 * onCreateViewHolder, which also stores the context, and onBindViewHolder then fills the holder
 * from the element at its position. Binding loads the "Image" URL with Picasso, sets "App_Name"
 * and adds a click listener built from "Package_Name". It also starts a zoom-in and zoom-out pair
 * of animations on the icon.
 */
package com.peldera.oilpaint.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.peldera.oilpaint.R
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException

/**
 * Item count follows apps.length(), so each element of the array gets exactly one card.
 */
class AppListAdapter(private val apps: JSONArray) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {
    lateinit var context: Context

    override fun getItemCount(): Int {
        return apps.length()
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // A fresh pair of animations is loaded on every bind, so the listeners below refer only to
        // this holder's image view.
        val inAnim = AnimationUtils.loadAnimation(context, R.anim.azoomin)
        val outAnim = AnimationUtils.loadAnimation(context, R.anim.azoomout)
        holder.imageView.animation = inAnim
        val jsonObject = apps.getJSONObject(position)
        try {
            // If "Image" or "App_Name" is missing, getString throws and a catch below shows a
            // toast. The later steps, including the click listener, are then skipped for this
            // card.
            Picasso.with(context)
                    .load(jsonObject.getString("Image")).into(holder.imageView)
            holder.nameView.text = jsonObject.getString("App_Name")
            holder.cardView.setOnClickListener {
                // The fallback is null only when the key is absent, and in that case the click
                // just shows a toast.
                val packageName = jsonObject.optString("Package_Name", null)
                        ?: return@setOnClickListener Toast.makeText(context, "Error while Requesting", Toast.LENGTH_SHORT).show()
                try {
                    // The market scheme needs an installed store app. Without one,
                    // ActivityNotFoundException sends the same package id to the web page instead.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (ex: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }

            }
        } catch (e: JSONException) {
            // All four handlers show the same toast. Together they catch any Exception thrown
            // inside the block.
            Toast.makeText(context, "Error while Requesting", Toast.LENGTH_SHORT).show()
        } catch (e: NullPointerException) {
            Toast.makeText(context, "Error while Requesting", Toast.LENGTH_SHORT).show()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(context, "Error while Requesting", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Error while Requesting", Toast.LENGTH_SHORT).show()
        }

        // Zoom the icon in and out in an endless loop
        inAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                holder.imageView.startAnimation(outAnim)
            }

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        // This mirrors the listener above, so each animation ends by starting the other one on the
        // same view.
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                holder.imageView.startAnimation(inAnim)
            }

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.applayout, parent, false)
        // Set here because RecyclerView always creates a holder before binding one, so context is
        // initialised before onBindViewHolder reads it.
        context = parent.context
        return AppViewHolder(view)
    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder. The casts throw if applayout lacks these ids or
         * uses other view types for them.
         */
        val cardView = itemView.findViewById(R.id.applistmain) as CardView
        val imageView = itemView.findViewById(R.id.appimage) as ImageView
        val nameView = itemView.findViewById(R.id.appname) as TextView

    }
}
