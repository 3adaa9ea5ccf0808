// WebViewJavascriptBridge for the shop page (ValvoZaWeb / CustomAndroidWebView). The page sends
// with send(data, cb) or callHandler(name, data, cb); the app is told by loading
// "yy://__QUEUE_MESSAGE__/" and then fetches the queue (_fetchQueue answers through
// "yy://return/_fetchQueue/<queue>"). Messages from the app arrive in _handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) return;
    var iframe, sendQueue = [], receiveQueue = [], handlers = {}, callbacks = {}, uniqueId = 1;

    function notifyApp(url) {
        iframe.src = url;
    }

    function doSend(message, callback) {
        if (callback) {
            var id = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        sendQueue.push(message);
        notifyApp('yy://__QUEUE_MESSAGE__/');
    }

    function dispatch(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON), callback;
            if (message.responseId) {
                callback = callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                    delete callbacks[message.responseId];
                }
                return;
            }
            if (message.callbackId) {
                var responseId = message.callbackId;
                callback = function (data) { doSend({responseId: responseId, responseData: data}); };
            }
            var handler = message.handlerName ? handlers[message.handlerName] : bridge._messageHandler;
            try {
                if (handler) handler(message.data, callback);
            } catch (e) {
                if (window.console) console.log('WebViewJavascriptBridge: handler threw', e);
            }
        });
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            bridge._messageHandler = messageHandler;
            var queued = receiveQueue;
            receiveQueue = null;
            for (var i = 0; i < queued.length; i++) dispatch(queued[i]);
        },
        send: function (data, callback) { doSend({data: data}, callback); },
        registerHandler: function (name, handler) { handlers[name] = handler; },
        callHandler: function (name, data, callback) { doSend({handlerName: name, data: data}, callback); },
        _fetchQueue: function () {
            var queue = JSON.stringify(sendQueue);
            sendQueue = [];
            notifyApp('yy://return/_fetchQueue/' + encodeURIComponent(queue));
        },
        _handleMessageFromNative: function (messageJSON) {
            if (receiveQueue) receiveQueue.push(messageJSON); else dispatch(messageJSON);
        }
    };

    iframe = document.createElement('iframe');
    iframe.style.display = 'none';
    document.documentElement.appendChild(iframe);
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = bridge;
    document.dispatchEvent(ready);
})();
