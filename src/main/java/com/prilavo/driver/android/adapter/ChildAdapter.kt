/*
 * RecyclerView adapter that turns a list of ChildResponse.Child into item_child rows.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its two TextViews once, then
 * onBindViewHolder fills them from the child at that position. The list is read on every call and
 * never copied, so a caller that changes it must notify the adapter.
 */
package com.prilavo.driver.android.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilavo.driver.android.R
import com.prilavo.driver.android.api.response.ChildResponse

/**
 * Shows each child's name and school name in an item_child row.
 */
class ChildAdapter(private val context: Context, private val children: List<ChildResponse.Child>)
    : RecyclerView.Adapter<ChildAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail at once if item_child lacks textChildName or
         * textSchoolName.
         */
        val textChildName = view.findViewById<TextView>(R.id.textChildName)!!
        val textSchoolName = view.findViewById<TextView>(R.id.textSchoolName)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed only
        // so the row's layout params apply.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_child, parent, false))
    }

    /**
     * An empty list gives zero rows.
     */
    override fun getItemCount(): Int = children.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textChildName.text = children[position].name
        holder.textSchoolName.text = children[position].schoolName
    }
}
