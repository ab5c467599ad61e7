/*
 * Groups stateless static helpers, exposed to Java through @JvmStatic, that each wrap one language
 * or library operation: size and unsigned arithmetic, element lookups handed to a callback, string
 * and map building, logging and releasing several kinds of resources. None of them keeps state or
 * calls another, so they can be used in any order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package cn.renridex.streamer

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever

import com.android.linkboost.multi.log.MpAccLog
import com.blankj.utilcode.util.RomUtils
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream

import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.KotlinNothingValueException
import kotlin.ranges.IntRange
import kotlin.sequences.Sequence

import kotlinx.coroutines.flow.noImpl

import okio.Path

object MiscUtils {
    /**
     * Adds the unsigned varint byte count of tag, 1 to 5 bytes, to the three sizes; tag 150 needs
     * 2 bytes, so sizes 1, 2 and 3 give 8, and a negative tag takes 5.
     */
    @JvmStatic
    fun sumVarintSize(
        tag: Int,
        first: Int,
        second: Int,
        third: Int
    ) = CodedOutputStream.computeUInt32SizeNoTag(tag) + first + second + third

    /**
     * Flipping the sign bit maps unsigned order onto signed order: -1 becomes Long.MAX_VALUE and 1
     * becomes Long.MIN_VALUE + 1, so -1, the largest unsigned value, compares greater than 1.
     */
    @JvmStatic
    fun unsignedCompare(first: Long, second: Long): Int {
        return  java.lang.Long. compare (first xor Long.MIN_VALUE, second xor Long.MIN_VALUE)
    }
    @JvmStatic
    fun charSequenceLength(text: CharSequence, textName: String?, transform: Function1<Char, Any>, transformName: String? ): Int{
        return  text.length
    }
    /**
     * The Int is reinterpreted as unsigned, so negative addends wrap modulo 2^32: 5u with -1 adds
     * 4294967295u and yields 4u.
     */
    @JvmStatic
    fun addToUInt(value: UInt, addend: Int)= value+addend.toUInt()
    @JvmStatic
    fun addToRangeEnd(range: IntRange, addend: Int)= range.last+addend
    /**
     * Returns result as passed in, not the previous value that put reports; a null key is stored
     * like any other.
     */
    @JvmStatic
    fun putIntoMap(value: Int, map: HashMap<Int?, Int>, key: Int?, result: Int): Int? {
        map.put(key, value)
        return  result
    }
    @JvmStatic
    fun invokeOnCharAt(text: CharSequence, index: Int, action:Function1<Char, Any>): Any? {
        return action(text[index])
    }
    /**
     * The signed byte is reinterpreted, so byte -1 reaches action as 255.
     */
    @JvmStatic
    fun invokeOnByteAt(array: ByteArray, index: Int, action: Function1<UByte, Any>): Any? {
        return action(array[index].toUByte())
    }
    @JvmStatic
    fun invokeOnUIntAt(array: UIntArray, index: Int, action: Function1<UInt, Any>): Any? {
        return action(array[index].toUInt())
    }
    @JvmStatic
    fun invokeOnULongAt(array: ULongArray, index: Int, action: Function1<ULong, Any> ): Any? {
        return action(array[index].toULong())
    }
    @JvmStatic
    fun invokeOnUShortAt(array: UShortArray, index: Int, action: Function1<UShort, Any>): Any? {
        return action(array[index].toUShort())
    }
    /**
     * The number is written in decimal between prefix and suffix: "id", 42 and ':' give "id42:".
     */
    @JvmStatic
    fun concatIntAndChar(prefix: String,number:Int,suffix:Char)= StringBuilder(prefix).append(number).append(suffix).toString()
    @JvmStatic
    fun concatPath(path:Path,prefix:String)= StringBuilder(prefix).append(path).toString()

    /**
     * Any list already under key is replaced; the returned list is the one the map holds, so items
     * added to it later show up there.
     */
    @JvmStatic
    fun putNewLinkedList(map:LinkedHashMap<Any?, MutableList<Any?>>, key: Any?): ArrayList<Any?>{
        val list=ArrayList<Any?>();
        map.put(key,list)
        return  list
    }
    @JvmStatic
    fun putNewList(map: MutableMap<Any?, MutableList<Any?>>,key: Any?): ArrayList<Any?>{
        val list=ArrayList<Any?>();
        map.put(key,list)
        return  list
    }
    @JvmStatic
    fun iteratorOfIterable(iterable: Iterable<Any?>,iterableName: String?, transform:Function1<Any?, Any?>, transformName: String?): Iterator<Any?>{
        return  iterable.iterator()
    }
    @JvmStatic
    fun iteratorOfSequence(sequence: Sequence<Any?>,sequenceName: String?, transform:Function1<Any?, Any?>, transformName: String?): Iterator<Any?>{
        return  sequence.iterator()
    }
    @JvmStatic
    fun noImplException():KotlinNothingValueException{
        noImpl()
        return  KotlinNothingValueException()
    }
    @JvmStatic
    fun logInfoWithIndex(index:Int,message:String,tag:String){
        // No separator is inserted: message "retry" with index 3 logs "retry3".
        MpAccLog.i(tag,StringBuilder(message).append(index).toString())
    }
    @JvmStatic
    @Throws(Exception::class)
    fun closeResource(resource: Any?){
        // AutoCloseable is tested first, so a value that also matches a later branch is closed
        // through close(); null and unmatched types reach the IllegalArgumentException.
        when(resource){
            is AutoCloseable->{
                resource.close()
            }
            is ExecutorService ->{
                // Shuts down only an executor that is neither the common ForkJoinPool nor already
                // terminated.
                if (!if(resource==ForkJoinPool.commonPool()) true else resource.isTerminated) {
                    resource.shutdown()
                    var interrupted=false
                    while(true){
                        try {
                            if(resource.awaitTermination(1L,TimeUnit.DAYS))
                                break
                        }catch (_:InterruptedException){
                            // Only the first interrupt escalates to shutdownNow; later ones just
                            // resume the one-day waits.
                            if(!interrupted)
                            {
                                resource.shutdownNow()
                                interrupted=true
                            }
                        }
                    }
                    if(interrupted){
                        // Restores the interrupt status cleared by the caught exception so the
                        // caller can still see it.
                        Thread.currentThread().interrupt()
                    }

                }
            }
            is TypedArray->{
                resource.recycle()
            }
            is MediaMetadataRetriever->{
                resource.release()
            }
            is MediaDrm->{
                resource.release()
            }
            else ->{
                throw  IllegalArgumentException()
            }
        }
    }
    @JvmStatic
    fun isRomName(name:String): Boolean{
        return  name==RomUtils.getRomInfo().name
    }

}
