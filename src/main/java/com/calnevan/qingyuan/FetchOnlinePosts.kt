/*
 * Suspends while loading the post list from CampusOnline, passing the optional account id through
 * unchanged.
 */
package com.calnevan.qingyuan

suspend fun fetchOnlinePosts(accountId:Long?):List<Post> =CampusOnline.posts(accountId)
