/*
 * Runs a customer-service chat screen. It reads an IMExtra and a complaint bean from the
 * arguments, takes a room from IMCore.kfClient, and hands the room, the list and the lifecycle
 * scope to OkChatImHelper, which fills the RecyclerView and sends text, images and read receipts.
 * onViewCreated fixes the setup order: room, then helper, then list and input wiring. History
 * arrives in pages of 20 after the room join succeeds and on each pull-to-refresh, and latestMsgId
 * carries the paging cursor between calls. onDestroy leaves the room and drops both helper
 * listeners.
 */
package com.lorvavik.phone.im.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.helpdesk.easeui.widget.ComplaintPopwindow
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat
import com.lorvavik.phone.common.android.UIUtils
import com.lorvavik.phone.im.api.IMApi
import com.lorvavik.phone.im.api.manager.IMChatRoomManager
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.api.manager.ImageStruct
import com.lorvavik.phone.im.bean.IMComplaintBean
import com.lorvavik.phone.im.core.ChatRoom
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.http.RequestIMCallback
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.helper.OkChatImHelper
import com.lorvavik.phone.im.ui.widget.OkChatInputMenu
import com.lorvavik.phone.im.ui.widget.OkExtendMenu
import com.lorvavik.phone.im.ui.widget.chatrow.OkThumbHelper
import com.lorvavik.phone.im.ui.widget.refresh.OkChatSimpleSmartRefreshLayoutFooter
import com.lorvavik.phone.im.ui.widget.refresh.OkChatSimpleSmartRefreshLayoutLoading
import kotlinx.android.synthetic.main.fragment_chat_im.*
import kotlinx.coroutines.launch

/**
 * IM聊天页面
 */
class ChatImFragment : Fragment() {
    var chatImHelper: OkChatImHelper? = null
    var chatRoom: ChatRoom? = null
    var imExtra: IMExtra? = null
    var imComplaintBean: IMComplaintBean? = null
    val TAG = "ChatImFragment"

    /**
     * Paging cursor. Null means no page has loaded yet; after each non-empty page it holds the id
     * of that page's first message and is passed to the next loadHistory call.
     */
    var latestMsgId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives null, and the nullable cast lets it through; an argument of
        // another type under the same key would throw ClassCastException.
        imExtra = arguments?.getSerializable("data") as IMExtra?
        imComplaintBean = arguments?.getSerializable("complaint") as IMComplaintBean?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_chat_im, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initChatRoom must run before initHelper, because the helper receives chatRoom.
        // initHelper must run before initRecyclerView, whose chatImHelper?.initAdapter() would
        // otherwise silently do nothing.
        initChatRoom()

        initHelper()

        initRecyclerView()

        initLayoutListener()

        initInputMenu()

        setRecyclerViewTouchListener()

        initComplaintClick()

        // Called only after every listener and view is wired up.
        IMChatRoomManager.notifyJoinChatRoom()
    }

    private fun initLayoutListener() {
        // A drop in the list's bottom edge means it was shortened, for example by the soft
        // keyboard opening: a bottom of 1800 falling to 1100 scrolls to the newest message.
        // Growth, as when the keyboard closes, is ignored.
        recyclerView?.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            //键盘弹起或收起事件
            if(bottom < oldBottom){
                chatImHelper?.scrollLastPosition()
            }
        }
    }

    private fun initChatRoom() {
        chatRoom = IMCore.kfClient.getChatRoom(0)
    }

    private fun initRecyclerView() {
        refreshLayout?.setRefreshHeader(
            OkChatSimpleSmartRefreshLayoutLoading(
                requireActivity(), null
            )
        )
        refreshLayout?.setRefreshFooter(
            OkChatSimpleSmartRefreshLayoutFooter(
                requireActivity(), null
            )
        )
        // Only pull-down refresh is enabled, so older history can only be requested by pulling at
        // the top, which calls loadHistory.
        refreshLayout?.setEnableLoadMoreCompat(false)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnRefreshListener {
            loadHistory()
        }
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        chatImHelper?.initAdapter()
        // This sets the context again; initHelper already assigned the same activity.
        chatImHelper?.context = activity
        dataLayout?.setVisibility(View.VISIBLE)
        ll_back?.setOnClickListener2 {
            activity?.finish()
        }
    }

    private fun initHelper() {
        chatImHelper = OkChatImHelper(recyclerView).apply {
            context = activity
        }
        chatImHelper?.setChatRoom(chatRoom)
        chatImHelper?.setLifeScope(lifecycleScope)
        // On success the room passed back replaces chatRoom, the loading overlay is shown, and the
        // first history page is requested. A failed join shows nothing and loads nothing.
        chatImHelper?.registerRoomListener { success, room ->
            if (success) {
                chatRoom = room
                view?.findViewById<FrameLayout>(R.id.loading_progress)?.setVisibility(View.VISIBLE)
                loadHistory()
            }
        }
        chatImHelper?.registerMessageListener()
        // Join is called only after both listeners are registered, so a join result reported
        // through the room listener has a handler ready to start the first history load.
        chatRoom?.join()
    }

    private fun setRecyclerViewTouchListener() {
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls while
        // every touch also hides the keyboard and the extend panel.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setOnTouchListener { _, _ ->
            // 隐藏软键盘
            requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.hideKeyboard()
            requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.handleExtendContainerVisible(false)
            false
        }

    }

    private fun initInputMenu() {
        requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.registerOkChatInputMenuListener(
            object : OkChatInputMenu.OkChatInputMenuListener {
                override fun onSendBtnClicked(content: String) {
                    // A fragment opened without a "data" argument sends with an empty IMExtra.
                    chatImHelper?.sendTextMessage(content, imExtra?: IMExtra())
                    Log.d(TAG, "onSendBtnClicked")
                    requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.clearInputFieldText()
                }

                override fun onEditTextClicked() {
                }

                override fun onPicCapture() {
                    Log.d(TAG, "onPicCapture")
                    // The work runs in lifecycleScope, so it is tied to this fragment's lifecycle.
                    // Capture uses request code 10001 and ImageStruct(true); the gallery path
                    // below differs only in 10002 and false.
                    lifecycleScope.launch {
                        if (activity == null) {
                            return@launch
                        }
                        try {
                            val imgPath = chatImHelper?.cameraChooserResult(activity!!, 10001)
                            // A null path sends nothing and leaves the extend panel open.
                            if (imgPath != null) {
                                chatImHelper?.sendImageMessage(ImageStruct(true).apply {
                                    file = OkThumbHelper.getFile(imgPath)
                                    width = OkThumbHelper.getActualImageSize(imgPath).width
                                    height = OkThumbHelper.getActualImageSize(imgPath).height
                                }, imExtra?: IMExtra())
                                requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.handleExtendContainerVisible(false)
                            }
                        } catch (e: Exception) {
                            // Any failure in picking, sizing or sending is only printed; the user
                            // sees no message.
                            e.printStackTrace()
                        }
                    }
                }

                override fun onPhotoSelect() {
                    Log.d(TAG, "onPhotoSelect")
                    lifecycleScope.launch {
                        if (activity == null) {
                            return@launch
                        }
                        try {
                            val imgPath = chatImHelper?.cameraChooserResult(activity!!, 10002)
                            if (imgPath != null) {
                                chatImHelper?.sendImageMessage(ImageStruct(false).apply {
                                    file = OkThumbHelper.getFile(imgPath)
                                    width = OkThumbHelper.getActualImageSize(imgPath).width
                                    height = OkThumbHelper.getActualImageSize(imgPath).height
                                }, imExtra?: IMExtra())
                                requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.handleExtendContainerVisible(false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            })
        // The two entries are added in this order, gallery ("相册") first and camera ("拍摄") second.
        requireView().findViewById<OkChatInputMenu>(R.id.input_menu)?.setExtendData(
            mutableListOf<OkExtendMenu.OkExtendMenuBean>().apply {
                add(OkExtendMenu.OkExtendMenuBean().apply {
                    tvName = "相册"
                    ivUrl = R.drawable.ok_chat_photo_image
                })
                add(OkExtendMenu.OkExtendMenuBean().apply {
                    tvName = "拍摄"
                    ivUrl = R.drawable.ok_chat_takepic
                })
            }
        )
    }

    /**
     * 拉取历史消息列表
     */
    private fun loadHistory() {
        // Requests at most 20 messages starting from the current cursor; on the first call the
        // cursor is null.
        chatRoom?.loadHistory(
            latestMsgId,
            20,
            object : RequestIMCallback<List<Message.Chat>>() {
                override fun onResultSuccess(result: List<Message.Chat>) {
                    // The callback can arrive after the view is gone, and requireView would then
                    // throw IllegalStateException.
                    if (view == null) return
                    requireView().findViewById<FrameLayout>(R.id.loading_progress)?.setVisibility(View.GONE)
                    Log.d(TAG, "result.size = ${result.size}")
                    requireView().findViewById<OKRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    // An empty page after a cursor exists means paging has ended, so nothing is
                    // added. An empty first page, where the cursor is null, falls through: an
                    // empty list is added and the list scrolls to the end.
                    if (result.isEmpty() && latestMsgId != null) {
                        toast(requireContext(), "没有更多消息了")
                        return
                    }
                    chatImHelper?.addMessageList(result)
                    // Only the first page scrolls to the bottom; later pages from pull-to-refresh
                    // are added without jumping to the end.
                    if (latestMsgId == null) {
                        chatImHelper?.scrollLastPosition()
                    }
                    if (result.isNotEmpty()) {
                        // For example, a page whose ids run 101 to 120 sets the cursor to 101 and
                        // sends a read receipt for message 120. Each non-empty page, including
                        // refresh pages, sends such a receipt.
                        latestMsgId = result.first().id

                        chatImHelper?.sendChatMessageReadReceipt(result.last())
                    }
                }

                // Failure clears both the overlay and the refresh spinner and keeps the cursor, so
                // the next pull retries the same page.
                override fun onResultFailed(code: Int?, exceptionMsg: String?) {
                    if (view == null) return
                    requireView().findViewById<FrameLayout>(R.id.loading_progress)?.setVisibility(View.GONE)
                    requireView().findViewById<OKRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    toast(requireActivity(), exceptionMsg.toString())
                }
            })
    }

    /**
     * 投诉弹窗
     */
    private fun initComplaintClick() {
        requireView().findViewById<ImageView>(R.id.ivMoreOption)?.setOnClickListener2 {
            if (activity == null) return@setOnClickListener2
            // The popup is shifted 60dp left and 10dp up from the anchor, converted to pixels by
            // UIUtils.getDp.
            val poffsetX = -UIUtils.getDp(60)
            val poffsetY = -UIUtils.getDp(10)
            val window =
                ComplaintPopwindow(
                    requireActivity()
                )
            window.registerComplaintClickListener(object :
                ComplaintPopwindow.ComplaintClickListener {
                override fun complainClick() {
                    val currentRoleMessage = chatImHelper?.getLastReceiveMessage()
                    // A complaint needs a message received from the other side. The complaint bean the
                    // chat was opened with names the parties; a blank field falls back to the room's
                    // user and to that message's sender.
                    if (currentRoleMessage==null){
                        toast(requireActivity(),"咨询沟通后才可进行投诉")
                        return
                    }
                    val bean = imComplaintBean
                    IMApi.jumpIMComplaint(
                        activity!!,
                        bean?.complainer?.ifBlank { null } ?: chatRoom?.uname ?: "",
                        bean?.complainerId?.ifBlank { null } ?: chatRoom?.uid?.toString() ?: "",
                        bean?.beComplainer?.ifBlank { null } ?: currentRoleMessage.sender_name ?: "",
                        bean?.beComplainerId?.ifBlank { null } ?: currentRoleMessage.sender?.toString() ?: ""
                    )
                }
            })
            // A new ComplaintPopwindow is built and shown on every tap of the more-options icon.
            PopupWindowCompat.showAsDropDown(
                window,
                requireView().findViewById<ImageView>(R.id.ivMoreOption),
                poffsetX,
                poffsetY,
                Gravity.START
            )

        }
    }


    /**
     * Leaving the room and unregistering both listeners mirror the join and registrations in
     * initHelper.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatRoom?.leave()
        chatImHelper?.unRegisterRoomListener()
        chatImHelper?.unRegisterMessageListener()
    }
    /**
     * Adds nothing beyond super; both image flows get their path from cameraChooserResult rather
     * than from this callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
