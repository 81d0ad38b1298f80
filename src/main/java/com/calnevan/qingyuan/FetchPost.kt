/*
 * Suspends to load one post by id from CampusOnline, forwarding the optional account id as given.
 */
package com.calnevan.qingyuan

suspend fun fetchPost(id:Long,accountId:Long?):Post=CampusOnline.post(id,accountId)
