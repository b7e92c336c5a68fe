package com.mivorio.dev113735.app407068;

/** The type of the callback a SlideInBanner holds. */
interface BannerCallback {
}
