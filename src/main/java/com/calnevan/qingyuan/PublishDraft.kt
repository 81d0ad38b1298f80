/*
 * Publishes the draft through CampusOnline with the token, handing publish a lambda that returns
 * photos.preview of its argument.
 */
package com.calnevan.qingyuan

import org.json.JSONObject

suspend fun CampusModel.publishDraft(draft:Draft,token:String):JSONObject=CampusOnline.publish(draft,token){photos.preview(it)}
