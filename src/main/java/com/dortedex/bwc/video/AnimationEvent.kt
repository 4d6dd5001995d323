/*
 * Commands that JumpAnimationView.animationEvent turns into showing or cancelling its jump
 * animation.
 */
package com.dortedex.bwc.video

enum class AnimationEvent {
    SHOW_ANIM, CANCEL_ANIM
}
