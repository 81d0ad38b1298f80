package com.calnevan.qingyuan

/**
 * Only CampusRemoteError messages reach the user, and onFinished runs on both success and failure.
 */
suspend fun CampusModel.onlineActionBlock(action: suspend () -> Unit,errorMessage:String,onFinished:()->Unit){try{action()}catch(e:Exception){log(e);showFeedback(if(e is CampusRemoteError)e.message?:errorMessage else errorMessage)}finally{onFinished()}}
