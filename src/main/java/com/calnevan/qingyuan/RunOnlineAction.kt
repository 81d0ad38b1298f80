package com.calnevan.qingyuan

import kotlin.coroutines.cancellation.CancellationException

/**
 * Only CampusRemoteError messages reach the user, and onFinished runs on both success and failure.
 * Cancellation is rethrown, so a cancelled caller stops without an error message.
 */
suspend fun CampusModel.runOnlineAction(action: suspend () -> Unit,errorMessage:String,onFinished:()->Unit){try{action()}catch(e:CancellationException){throw e}catch(e:Exception){log(e);showFeedback(if(e is CampusRemoteError)e.message?:errorMessage else errorMessage)}finally{onFinished()}}
