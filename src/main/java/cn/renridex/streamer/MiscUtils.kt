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
    @JvmStatic
    fun sumVarintSize(
        tag: Int,
        arg1: Int,
        arg2: Int,
        arg3: Int
    ) = CodedOutputStream.computeUInt32SizeNoTag(tag) + arg1 + arg2 + arg3

    @JvmStatic
    fun unsignedCompare(arg1: Long, arg2: Long): Int {
        return  java.lang.Long. compare (arg1 xor Long.MIN_VALUE, arg2 xor Long.MIN_VALUE)
    }
    @JvmStatic
    fun charSequenceLength(arg1: CharSequence, arg1Name: String?, arg2: Function1<Char, Any>, arg2name: String? ): Int{
        return  arg1.length
    }
    @JvmStatic
    fun addToUInt(arg1: UInt, arg2: Int)= arg1+arg2.toUInt()
    @JvmStatic
    fun addToRangeEnd(arg1: IntRange, arg2: Int)= arg1.last+arg2
    @JvmStatic
    fun putIntoMap(arg1: Int, arg2: HashMap<Int?, Int>, key: Int?, arg3: Int): Int? {
        arg2.put(key, arg1)
        return  arg3
    }
    @JvmStatic
    fun invokeOnCharAt(arg1: CharSequence, arg2: Int, nothing:Function1<Char, Any>): Any? {
        return nothing(arg1[arg2])
    }
    @JvmStatic
    fun invokeOnByteAt(arg1: ByteArray, arg2: Int, nothing: Function1<UByte, Any>): Any? {
        return nothing(arg1[arg2].toUByte())
    }
    @JvmStatic
    fun invokeOnUIntAt(arg1: UIntArray, arg2: Int, nothing: Function1<UInt, Any>): Any? {
        return nothing(arg1[arg2].toUInt())
    }
    @JvmStatic
    fun invokeOnULongAt(arg1: ULongArray, arg2: Int, _par: Function1<ULong, Any> ): Any? {
        return _par(arg1[arg2].toULong())
    }
    @JvmStatic
    fun invokeOnUShortAt(arg1: UShortArray, arg2: Int, _par: Function1<UShort, Any>): Any? {
        return _par(arg1[arg2].toUShort())
    }
    @JvmStatic
    fun concatIntAndChar(arg1: String,arg2:Int,arg3:Char)= StringBuilder(arg1).append(arg2).append(arg3).toString()
    @JvmStatic
    fun concatPath(arg1:Path,arg2:String)= StringBuilder(arg2).append(arg1).toString()

    @JvmStatic
    fun putNewLinkedList(arg1:LinkedHashMap<Any?, MutableList<Any?>>, arg2: Any?): ArrayList<Any?>{
        val juzi=ArrayList<Any?>();
        arg1.put(arg2,juzi)
        return  juzi
    }
    @JvmStatic
    fun putNewList(arg1: MutableMap<Any?, MutableList<Any?>>,arg2: Any?): ArrayList<Any?>{
        val juzi=ArrayList<Any?>();
        arg1.put(arg2,juzi)
        return  juzi
    }
    @JvmStatic
    fun iteratorOfIterable(arg1: Iterable<Any?>,arg2Name: String?, _par:Function1<Any?, Any?>, nothing2: String?): Iterator<Any?>{
        return  arg1.iterator()
    }
    @JvmStatic
    fun iteratorOfSequence(arg1: Sequence<Any?>,arg2Name: String?, _par:Function1<Any?, Any?>, nothing2: String?): Iterator<Any?>{
        return  arg1.iterator()
    }
    @JvmStatic
    fun noImplException():KotlinNothingValueException{
        noImpl()
        return  KotlinNothingValueException()
    }
    @JvmStatic
    fun logInfoWithIndex(index:Int,tag1:String,tag2:String){
        MpAccLog.i(tag2,StringBuilder(tag1).append(index).toString())
    }
    @JvmStatic
    @Throws(Exception::class)
    fun closeResource(arg: Any?){
        when(arg){
            is AutoCloseable->{
                arg.close()
            }
            is ExecutorService ->{
                if (!if(arg==ForkJoinPool.commonPool()) true else arg.isTerminated) {
                    arg.shutdown()
                    var interuped=false
                    while(true){
                        try {
                            if(arg.awaitTermination(1L,TimeUnit.DAYS))
                                break
                        }catch (_:InterruptedException){
                            if(!interuped)
                            {
                                arg.shutdownNow()
                                interuped=true
                            }
                        }
                    }
                    if(interuped){
                        Thread.currentThread().interrupt()
                    }

                }
            }
            is TypedArray->{
                arg.recycle()
            }
            is MediaMetadataRetriever->{
                arg.release()
            }
            is MediaDrm->{
                arg.release()
            }
            else ->{
                throw  IllegalArgumentException()
            }
        }
    }
    @JvmStatic
    fun isRomName(arg:String): Boolean{
        return  arg==RomUtils.getRomInfo().name
    }

}
