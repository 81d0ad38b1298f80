/*
 * Writes a JSON body holding only the reason to the post's report path and returns the JSONObject
 * that write gives back.
 */
package com.calnevan.qingyuan

import org.json.JSONObject

suspend fun reportPost(post:Post,token:String,reason:String):JSONObject =CampusOnline.write("posts/${post.id}/report/",token,JSONObject().put("reason",reason))
