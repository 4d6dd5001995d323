// The host's PDF renderer: Robolectric has no native PDF library, so android.graphics.pdf.PdfRenderer and its
// Page are shadowed here, with Apache PDFBox reading and drawing the document (only the members DailyUseModel calls).
package com.dortedex.bwc.userguide

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class PdfRendererShadow {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private lateinit var document: PDDocument

    /** Reads the whole file and closes its descriptor (ParcelFileDescriptor.close needs java.io opened to Robolectric). */
    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).use { it.readBytes() })
    }

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    protected fun close() = document.close()

    /** A page, its size in points; drawn scaled to the whole bitmap, as the platform does without a transform. */
    @Implements(PdfRenderer.Page::class)
    class PageShadow {
        private lateinit var document: PDDocument
        private var index = 0
        private val box get() = document.getPage(index).mediaBox

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
            document = Shadow.extract<PdfRendererShadow>(renderer).document
            this.index = index
        }

        @Implementation
        protected fun getWidth() = box.width.toInt()

        @Implementation
        protected fun getHeight() = box.height.toInt()

        @Implementation
        protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            val (w, h) = destination.width to destination.height
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
            image.createGraphics().apply {
                background = java.awt.Color(0, true) // the page's unpainted parts stay transparent, as on the platform
                PDFRenderer(document).renderPageToGraphics(index, this, w / box.width, h / box.height)
            }.dispose()
            destination.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
        }

        @Implementation
        protected fun close() {}
    }
}
