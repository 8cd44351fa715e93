package org.britevel.android.fragments.video.x30.control

import android.graphics.PointF
import com.raltatix.android.client.utils.String2ByteArrayUtils
import org.britevel.android.fragments.video.topotek.TopotekControl

/**
 * X30 gimbal camera control. The X30 speaks the "#TP" frames of TopotekControl over UDP to
 * 192.168.144.108:9003 (the system property "britevel.camera.host" points it at another host);
 * the commands the Topotek set lacks use the ids ZMC03 (zoom to 1x), CAP<n> (burst of n),
 * CAD<s> (photo after s seconds), PTZ0A (look down), FGZ (aim at a point), TRK/TRS (start/stop
 * tracking a box).
 */
class X30Control {

    private val control = TopotekControl()

    init {
        control.createConnect("192.168.144.108", 9003)
    }

    fun close() = control.closeConnect()

    fun cameraZoomIn() = control.zoom(TopotekControl.ZOOM.IN)

    fun cameraZoomOut() = control.zoom(TopotekControl.ZOOM.OUT)

    fun cameraStopZoom() = control.zoom(TopotekControl.ZOOM.STOP)

    fun cameraZoomToOne() = send("#TPUM2wZMC03")

    fun cameraTakePhotoOnce() = control.takePicture()

    fun cameraTakePhotoContinuous(count: Int) = send("#TPUD2wCAP" + hex2(count))

    fun cameraTakePhotoDelay(seconds: Int) = send("#TPUD2wCAD" + hex2(seconds))

    fun cameraStartTakeVideo() = control.recordVideo(TopotekControl.RecordVideo.START)

    fun cameraStopTakeVideo() = control.recordVideo(TopotekControl.RecordVideo.STOP)

    fun oneKeyCenter() = control.PTZControl(TopotekControl.PTZ.BACK_MID)

    fun oneKeyDown() = send("#TPUG2wPTZ0A")

    fun followNose() = control.PTZControl(TopotekControl.PTZ.FOLLOW)

    fun control(xSpeed: Int, ySpeed: Int) = control.PTZControlSpeed(xSpeed, ySpeed)

    /** Aims at a point given as x/y speeds in -10000..10000, each sent as 4 hex digits. */
    fun fingerZoom(xSpeed: Float, ySpeed: Float) = send("#TPUG8wFGZ" + hex4(xSpeed.toInt()) + hex4(ySpeed.toInt()))

    /** Tracks the box between the two corners, each coordinate scaled to 0..255 of the screen. */
    fun startTrack(leftTop: PointF?, bottomRight: PointF?, width: Int, height: Int) {
        if (leftTop == null || bottomRight == null || width <= 0 || height <= 0) return
        send("#TPUD8wTRK" + scale(leftTop.x, width) + scale(leftTop.y, height) +
                scale(bottomRight.x, width) + scale(bottomRight.y, height))
    }

    fun stopTrack() = send("#TPUD2wTRS00")

    private fun send(cmd: String) = control.sendData(control.getCrc(cmd))

    private fun hex2(value: Int) = String2ByteArrayUtils.byte2Hex(value.coerceIn(0, 255).toByte())!!

    private fun hex4(value: Int) = String.format("%04X", value and 0xFFFF)

    private fun scale(v: Float, size: Int) = hex2((v / size * 255).toInt())
}
