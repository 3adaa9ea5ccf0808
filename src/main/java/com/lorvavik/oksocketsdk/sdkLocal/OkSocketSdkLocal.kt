/*
 * Keeps one process-wide socket connection whose state lives entirely in the companion object, so
 * all callers share one client, one listener set and one connection state. connect builds the
 * client through getSocketClient, which maps the client's lifecycle events onto private callbacks.
 * Those callbacks update mState and notify state listeners on the main thread. onMessage and
 * offMessage keep per-command listeners in mSocketMessageMap; the map outlives any single client
 * and is attached again to each newly built one, so commands registered before connect still
 * receive events.
 */
package com.lorvavik.oksocketsdk.sdkLocal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.lorvavik.oksocketsdk.ISocketMessage
import com.lorvavik.oksocketsdk.OkSocketConnectState
import com.lorvavik.oksocketsdk.OkSocketLogUtil
import com.lorvavik.oksocketsdk.OkSocketSslOption
import com.lorvavik.oksocketsdk.io.client.IO
import com.lorvavik.oksocketsdk.io.client.Socket
import com.lorvavik.oksocketsdk.io.emitter.Emitter
import com.lorvavik.oksocketsdk.sdk.OkSocketSdkOption

import java.util.concurrent.ConcurrentHashMap

import kotlin.ReplaceWith

import org.json.JSONException
import org.json.JSONObject

class OkSocketSdkLocal : ISocketSdkLocal {

	private constructor() {}

	companion object {

		/**
		 * Double-checked locking: the volatile instance lets the unsynchronized first check see a
		 * fully built object, and the second check inside the lock stops two threads from both
		 * creating one.
		 */
		fun getInstance(): OkSocketSdkLocal {
			if (null == instance) {
				synchronized(this) {
					if (null == instance) {
						instance = OkSocketSdkLocal()
					}
				}
			}
			return instance!!
		}

		/**
		 * Behaves exactly like getInstance(); the context is ignored.
		 */
		@Deprecated("不需要context，该方法废弃", ReplaceWith("getInstance()"))
		fun getInstance(context: Context): OkSocketSdkLocal {
			if (null == instance) {
				synchronized(this) {
					if (null == instance) {
						instance = OkSocketSdkLocal()
					}
				}
			}
			return instance!!
		}

		@Volatile
		private var instance: OkSocketSdkLocal? = null

		/**
		 * Written directly by connect and disconnect on the caller's thread, and by the
		 * handler-posted state callbacks on the main thread.
		 */
		@Volatile
		internal var mState = OkSocketConnectState.DISCONNECT
		/**
		 * Counts connect_error events since the last failure or disconnect; it is compared with
		 * mReconnectCount to decide which callback fires.
		 */
		private var mCurrentReconnectCount = 0
		private var mUrl = ""
		/**
		 * Equals the reconnect limit when reconnection is on, else 0; 0 makes the first
		 * connect_error final.
		 */
		private var mReconnectCount = 0
		private var mSocket: Socket? = null
		/**
		 * Keyed by listener hashCode, so adding the same listener twice keeps one entry, and two
		 * listeners with equal hash codes replace each other.
		 */
		internal var mStateListeners = ConcurrentHashMap<Int, IOkSocketStateListener>()
		/**
		 * Outer key is the command name; inner map holds that command's listeners keyed by
		 * hashCode.
		 */
		private val mSocketMessageMap =
			ConcurrentHashMap<String, HashMap<Int, ISocketMessage>>()
		private var mOption: OkSocketSdkOption? = null

		/**
		 * Every listener callback is posted here so it runs on the main thread; disconnect clears
		 * its queue.
		 */
		internal val mHandler = Handler(Looper.getMainLooper())
	}

	@Throws(JSONException::class)
	override fun sendMessage(cmd: String, message: String) {
		OkSocketLogUtil.i("sendMessage:$message")
		// Invalid JSON throws before anything is sent; with no client the message is silently
		// dropped.
		mSocket?.emit(cmd, JSONObject(message))
	}

	override fun sendMessage(cmd: String, message: JSONObject) {
		OkSocketLogUtil.i("sendMessage: $message")
		mSocket?.emit(cmd, message)
	}

	override fun getState(): OkSocketConnectState {
		return mState
	}

	override fun setStateListener(listener: IOkSocketStateListener?) {
		if (listener != null) {
			mStateListeners[listener.hashCode()] = listener
		}
	}

	override fun removeStateListener(listener: IOkSocketStateListener?) {
		listener?.let {
			mStateListeners.remove(it.hashCode())
		}
	}

	@Synchronized
	override fun onMessage(cmd: String, listener: ISocketMessage) {
		// Only the first listener for a command attaches an emitter handler; later listeners are
		// added to the same map, which that handler reads at dispatch time.
		var map = mSocketMessageMap[cmd]
		if (null == map) {
			map = HashMap()
			map[listener.hashCode()] = listener
			mSocketMessageMap[cmd] = map

			mSocket?.on(cmd, object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					mHandler.post {
						// Dispatch iterates a copy so listeners removed during delivery do not
						// disturb the loop.
						for (temp in map.entries.toList()) {
							// Each listener always gets the string form, and a JSONObject payload
							// is also delivered as an object; e.g. {"a":1} yields
							// call("{\"a\":1}") then call(JSONObject), a plain string yields one
							// call, and no argument yields call("").
							temp.value.call(if (args.isNotEmpty() && args[0] != null) args[0].toString() else "")
							if (args.isNotEmpty() && args[0] is JSONObject) {
								temp.value.call(if (args.isNotEmpty() && args[0] != null) args[0] as JSONObject else null)
							}
						}
					}
				}
			})
		} else {
			map[listener.hashCode()] = listener
		}
	}

	override fun offMessage(cmd: String) {
		var map = mSocketMessageMap[cmd]
		if (null != map) {
			// iterate over a copy, offMessage removes entries from the map
			for (temp in map.entries.toList()) {
				offMessage(cmd, temp.key)
			}
		}
	}

	override fun offMessage(cmd: String, iSocketMessageHash: Int) {
		var map = mSocketMessageMap[cmd]
		map?.remove(iSocketMessageHash)
		// When the last listener goes, or the command was never registered, the command is dropped
		// and every handler for it is detached from the client.
		if (null == map || map.isEmpty()) {
			mSocketMessageMap.remove(cmd)
			mSocket?.off(cmd)
		}
	}

	override fun disconnect() {
		mCurrentReconnectCount = 0
		// Drops pending posted callbacks so listeners see no late state change; the DISCONNECT
		// state below is set without notifying them.
		mHandler.removeCallbacksAndMessages(null)
		mSocket?.disconnect()
		mSocket = null
		mState = OkSocketConnectState.DISCONNECT
	}


	override fun connect(
		url: String, option: OkSocketSdkOption
	) {
		// Calls made while connecting, connected or reconnecting are ignored.
		if (OkSocketConnectState.CONNECT_FAILED == mState || OkSocketConnectState.DISCONNECT == mState) {
			mState = OkSocketConnectState.CONNECTING
			mOption = mOption ?: OkSocketSdkOption.Builder().build()
			mUrl = url
			// Any previous client is disconnected before it is replaced.
			mSocket?.disconnect()
			mSocket = getSocketClient(
				url,
				option.reconnect,
				option.reconectInterval,
				option.reconnectMax,
				option.headers
			)
			mSocket?.connect()
		}
	}

	private fun onConnecting() {
		mHandler.post {
			mState = OkSocketConnectState.CONNECTING
			for (temp in mStateListeners.entries) {
				temp.value.onConnecting()
			}
		}
	}

	private fun onConnected() {
		mHandler.post {
			mState = OkSocketConnectState.CONNECTED
			for (temp in mStateListeners.entries) {
				temp.value.onConnected()
			}
		}
	}

	private fun onConnectFailed() {
		// Reset immediately rather than in the post, so a new connect_error run counts from 1.
		mCurrentReconnectCount = 0
		mHandler.post {
			mState = OkSocketConnectState.CONNECT_FAILED
			for (temp in mStateListeners.entries) {
				temp.value.onConnectFailed()
			}
		}
	}

	private fun onReconnectFailed(count: Int) {
		mHandler.post {
			mState = OkSocketConnectState.RECONNECTING
			for (temp in mStateListeners.entries) {
				temp.value.onReconnectFailed(count)
			}
		}
	}

	private fun getSocketClient(
		url: String, isReconnect: Boolean, interval: Long, max: Int, headers: Map<String, String>?
	): Socket {
		var url = url
		onConnecting()
		// Setting both delay values to interval gives a fixed wait between attempts.
		mReconnectCount = if (isReconnect) max else 0
		val option = OkSocketSslOption()
		option.reconnection = isReconnect
		option.reconnectionDelay = interval
		option.reconnectionDelayMax = interval
		option.reconnectionAttempts = max
		option.headers = headers
		headers?.let {
			url = "$url?"
			for (temp in headers.entries) {
				url = "$url${temp.key}=${temp.value}&"
			}
		}
		if (!TextUtils.isEmpty(url) && url.endsWith("&")) {
			url = url.substring(0, url.length - 1)
		}
		OkSocketLogUtil.d("connect url :$url")
		val socket = IO.socket(url, option)
		socket?.let {
			socket.on("connect", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_CONNECT:" + if (args.isNotEmpty()) args[0] else "")
					onConnected()
				}
			})
			socket.on("disconnect", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_DISCONNECT:" + if (args.isNotEmpty()) args[0] else "")
					onConnectFailed()
				}
			})
			socket.on("connecting", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_CONNECTING:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			socket.on("connect_error", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_CONNECT_ERROR:" + if (args.isNotEmpty()) args[0] else "")
					// With a limit of 3, errors 1 to 3 report onReconnectFailed(1..3); later
					// errors report nothing, and the final failure arrives through
					// reconnect_failed.
					mCurrentReconnectCount++
					if (mReconnectCount == 0) {
						onConnectFailed()
					} else {
						if (mCurrentReconnectCount <= mReconnectCount) {
							onReconnectFailed(mCurrentReconnectCount)
						}
					}
				}
			})
			socket.on("connect_timeout", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_CONNECT_TIMEOUT:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			socket.on("reconnect", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_RECONNECT:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			socket.on("reconnect_error", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_RECONNECT_ERROR:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			socket.on("reconnect_failed", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_RECONNECT_FAILED:" + if (args.isNotEmpty()) args[0] else "")
					onConnectFailed()
				}
			})
			socket.on("reconnect_attempt", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_RECONNECT_ATTEMPT:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			socket.on("reconnecting", object : Emitter.Listener {
				override fun call(vararg args: Any?) {
					OkSocketLogUtil.d("EVENT_RECONNECTING:" + if (args.isNotEmpty()) args[0] else "")
				}
			})
			// Attaches the stored per-command listeners to this new client. Unlike onMessage, each
			// call is guarded so one failing listener does not stop the rest.
			for (entry in mSocketMessageMap.entries) {
				socket.on(entry.key, object : Emitter.Listener {
					override fun call(vararg args: Any?) {
						mHandler.post {
							for (temp in entry.value.entries.toList()) {
								try {
									temp.value.call(if (args.isNotEmpty() && args[0] != null) args[0].toString() else "")
								} catch (e: Exception) {
								}
								try {
									// A string payload fails this cast, and the catch means such
									// payloads reach only the string overload.
									temp.value.call(if (args.isNotEmpty() && args[0] != null) args[0] as JSONObject else null)
								} catch (e: Exception) {
								}
							}
						}
					}
				})
			}
		}
		return socket
	}
}
