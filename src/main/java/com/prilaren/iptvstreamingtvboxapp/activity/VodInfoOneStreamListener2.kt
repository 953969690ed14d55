/*
 * Supplies a Coil ImageRequest.Listener that can be registered on an image request to observe its
 * start, cancel, error and success events without altering the load.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Same as VodInfoOneStreamListener1: each callback only forwards to the ImageRequest.Listener default
 * implementation.
 */
class VodInfoOneStreamListener2 : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    /**
     * Errors pass through unhandled here, and the ErrorResult is neither logged nor shown to the
     * user.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        super.onError(request, result)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        super.onSuccess(request, result)
    }
}
