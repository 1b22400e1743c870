/*
 * Wraps the message API calls. Each method hands an api request and a callback to
 * BasePresenter.subscription, which passes the result to onNext.
 */
package com.spark.pudmed.ui.mine.message

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Message
import com.spark.pudmed.bean.MessageDetail
import com.spark.pudmed.bean.Messages

class MessagePresenter(progress: OnProgress) : BasePresenter(progress) {

    fun getMessages(start: Int = 0, onNext: (Messages) -> Unit) {
        subscription(api.getMessages(start), onNext)
    }

    fun removeMessage(message: Message, onNext: () -> Unit) {
        // A null id is sent as an empty string, and the response is dropped before calling onNext.
        subscription(api.deletedMessage(message.id?:""), { onNext() })
    }

    fun loadMessageDetail(id: String?, onNext: (MessageDetail) -> Unit) {
        // With a null id, no request is made and onNext never runs.
        id?.let { subscription(api.messageDetail(it), onNext) }
    }
}
