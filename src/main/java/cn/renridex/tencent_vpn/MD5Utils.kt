/*
 * Turns UTF-8 text into its MD5 digest as lowercase hex, 32 characters in full or 16 cut from the
 * middle.
 */
package cn.renridex.tencent_vpn

import java.security.MessageDigest

import kotlin.text.Charsets

object MD5Utils {
    // 16 位结果取 32 位结果的中间部分
    fun encrypt16(data: String): String {
        // Characters 8 to 23 are digest bytes 4 to 11; an empty result from encrypt32 makes
        // substring throw.
        return encrypt32(data).substring(8, 24)
    }

    /**
     * 32 位小写十六进制 MD5
     * @param data 原文
     * @return 摘要
     */
    fun encrypt32(data: String): String{
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(data.toByteArray(Charsets.UTF_8))
            val b = md.digest()
            val buf = StringBuffer()
            for (offset in b.indices) {
                var i = b[offset].toInt()
                // Byte -15 becomes 241, written f1; 10 gets a leading zero, written 0a.
                if (i < 0)
                    i += 256
                if (i < 16)
                    buf.append("0")
                buf.append(Integer.toHexString(i))
            }
            return buf.toString()
        }
        catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }
}
