/*
 * Calls the suspending action with the token directly in the caller's coroutine; the action comes
 * before the token in the parameter list.
 */
package com.calnevan.qingyuan

suspend fun withCampusToken(action:suspend(String)->Unit,token:String)=action(token)
