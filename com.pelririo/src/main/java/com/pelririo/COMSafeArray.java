/*
 * Wraps a native safe-array pointer held in psa. Most operations build a Coroutine from two
 * decoded strings, add arguments, invoke it, and turn the result into a COMHResult, an exception
 * or a value. Allocate or the pointer constructor supplies psa. The query methods (dimensions,
 * bounds, element size, vartype, features) then drive AsArray, which sizes a Java array, copies
 * the raw data between AccessData and UnaccessData, and decodes each element through storeElement.
 * The static FromArray overloads go the other way: allocate, AccessData, write each value straight
 * into the data pointer, then UnaccessData. Destroy releases the native array and zeroes psa, and
 * finalize may call it when the object is collected.
 */
package com.pelririo;

import java.awt.Point;
import java.util.Date;
import java.util.Vector;

/**
 * Every instance method works on the single psa field, so an instance with psa 0 has nothing
 * behind it.
 */
public class COMSafeArray {

    /**
     * These are feature bit flags compared against the short read at offset 2 of the native array
     * (see GetFeatures). Each flag is tested with & and a result above zero. readElement tests
     * string, record, unknown, dispatch and variant in that order; storeElement and the newArray
     * methods skip the record test.
     */
    static public int FADF_AUTO = 0x0001;
    static public int FADF_STATIC = 0x0002;
    static public int FADF_EMBEDDED = 0x0004;
    static public int FADF_FIXEDSIZE = 0x0010;
    static public int FADF_BSTR = 0x0100;
    static public int FADF_UNKNOWN = 0x0200;
    static public int FADF_DISPATCH = 0x0400;
    static public int FADF_VARIANT = 0x0800;
    static public int FADF_RECORD = 0x0020;
    static public int FADF_RESERVED = 0xF0E8;
    static public int FADF_HAVEVARTYPE = 0x0080;

    /**
     * Per-instance switch read by finalize. It copies freeOnGCDefault when the object is built, so
     * setFreeOnGC affects only arrays created afterwards, while freeOnGC() turns it on for one
     * array.
     */
    private boolean freeOnGC = freeOnGCDefault;
    /**
     * Chooses whether finalize logs the release on the path where COMHResult.b is zero.
     */
    static public boolean logonfinalize = false;
    static private boolean freeOnGCDefault = false;



    /**
     * Changes the default that later constructors copy into freeOnGC; existing instances keep
     * their own value.
     */
    static public void setFreeOnGC(boolean v) {
	freeOnGCDefault=v;
    }
    /**
     * Sets the static flag that finalize consults when COMHResult.b is zero.
     */
    static public void setTraceOnFinalize(boolean v) {
	logonfinalize=v;
    }


    /**
     * Element type given to the last Allocate(int, ...) call, reset to 0 by Destroy. Element reads
     * query the native array for the type rather than using this field.
     */
    int varType;
    int elementSize;
    /**
     * Dimension descriptors passed to Allocate, kept as the same Vector object, and set to null by
     * Destroy.
     */
    Vector bounds;
    
    /**
     * Native array pointer held as an int. Zero means no array; AsArray, GetFeatures and Destroy
     * test for it before doing anything else.
     */
    int psa;
    public COMSafeArray() {
        psa = 0;
    }

    /**
     * Wraps an existing native pointer without allocating. Destroy or finalize may later release
     * it unless discard is called first.
     */
    public COMSafeArray(int psa) {
        this.psa = psa;
    }

    /**
     * Marks this array for release in finalize and returns this, so it can be chained after
     * construction or after FromArray.
     */
    public COMSafeArray freeOnGC() {
	freeOnGC = true;
	return this;
    }

    /**
     * Decides whether to release the array and whether to log it. When COMHResult.b is zero,
     * nothing happens unless freeOnGC is set, and logging then follows logonfinalize. When b is
     * non-zero, Destroy always runs and logging follows freeOnGC. For example, freeOnGC false with
     * b zero returns at once and leaves the native array in place.
     */
    public void finalize() {
	boolean trace = freeOnGC;
        if (COMHResult.b == 0 ) {
		if ( ! trace )
			return;
        	trace = logonfinalize;
	}
	// The logged text is a decoded prefix followed by the identity hash code of this wrapper.
	if ( trace )
		trace(decode("")+
				hashCode());

        // Destroy returns at once if psa is already 0, so an array destroyed or discarded earlier
        // is not handed to the native release again.
        Destroy();
    }




    /**
     * Builds a one-dimension descriptor of count elements with second value 0, then delegates. For
     * example, count 5 becomes one 8-byte record holding 5 and 0.
     */
    public boolean Allocate(int vt, int count) {
	Vector vect = new Vector();
	vect.addElement(new Point(count, 0));
        return Allocate(vt, vect);
    }


    /**
     * Records dims and vt, then asks the native side to create the array. Returns true only when
     * the invocation returns 0 and the answered pointer is non-zero; psa is then replaced by that
     * pointer. Every element of dims must be a Point or the cast below throws.
     */
    public boolean Allocate(int vt, Vector dims) {
        bounds = dims;
        varType = vt;
        
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        
        // Arguments are added in the order: element type, dimension count, packed descriptors.
        coroutine.addArg( vt );
        coroutine.addArg( dims.size() );
        
        // Each dimension takes 8 bytes, with p.x as a DWORD at 8*i and p.y at 8*i+4. For
        // {(3,0),(4,0)} the buffer is 16 bytes, with 3 at offset 0 and 4 at offset 8.
        byte[] dm = new byte[8 * dims.size()];
        for (int __i = 0; (__i < dims.size()); __i += 1  ) {
            Point p = (Point) dims.elementAt( __i );
            coroutine.setDWORDAtOffset( dm, p.x, 8 * __i );
            coroutine.setDWORDAtOffset( dm, p.y, 8 * __i + 4 );
        }
        coroutine.addArg( dm );
        // bounds and varType were set before this call, so they keep the new values even when
        // allocation fails.
        boolean success = 0 == coroutine.invoke();
        if (success) {
            psa = coroutine.answerAsInteger();
            success = psa != 0;
        }
        return success;
    }

    /**
     * Clears the Java-side descriptors, passes psa to the native release routine and zeroes psa
     * whatever that call returns. Later calls therefore see an empty wrapper.
     */
    public void Destroy() {
        if (psa == 0) {
            return;
        }
        bounds = null;
        varType = 0;
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        coroutine.invoke();
        psa = 0;
    }

    /**
     * Lower-case alias of Destroy.
     */
    public void destroy() {
        Destroy();
    }

    /**
     * Forgets the pointer without any native call, so neither Destroy nor finalize will release it
     * afterwards.
     */
    public void discard() {
	psa = 0;
    }

    /**
     * Same value as asCoroutineParameter: the raw psa, 0 when empty.
     */
    public int asPtr() {
        return asCoroutineParameter();
    }

    public int asCoroutineParameter() {
        return psa;
    }


    /**
     * Error-code form of the dimension query. Returns CoroutineError if the invocation fails,
     * otherwise the native result. dim[0] is filled only on success, so dim needs at least one
     * slot and keeps its old value on failure.
     */
    public COMHResult GetDim( int[] dim ) {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        // answerAsInteger is read once for the status here and again for the count below.
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (r.success()) {
            dim[0] = coroutine.answerAsInteger();
        }
        return r;
    }

    /**
     * Makes two separate native calls. Each passes psa, d and a fresh 4-byte out buffer read back
     * from argument 2. The first value goes to p.x and the second to p.y, matching slots [0] and
     * [1] of GetBounds(int). p is moved only after both calls succeed, so any failure leaves it
     * unchanged.
     */
    public COMHResult GetBounds( int d, Point p) {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( d );
        byte[] buf = new byte[4];
        coroutine.addArg( buf );
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        int x;
        if (!r.success()) {
            return r;
        }
        x = coroutine.intFromParameterAt( 2 );
        // A fresh Coroutine is built for the second bound instead of reusing the first one.
        coroutine = new Coroutine(decode(""),
				  decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( d );
        buf = new byte[4];
        coroutine.addArg( buf );
        int y;
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        r = new COMHResult( coroutine.answerAsInteger());
        if (!r.success()) {
            return r;
        }
        y = coroutine.intFromParameterAt( 2 );
        p.move( x, y );
        return r;
    }

    /**
     * Same pattern as GetDim(int[]), but for bytes per element; elemsize[0] changes only on
     * success.
     */
    public COMHResult GetElemsize( int[] elemsize ) {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        if (r.success()) {
            elemsize[0] =  coroutine.answerAsInteger();
        }
        return r;
    }

    /**
     * The single index is packed as one DWORD in a 4-byte buffer. The element comes back in the
     * third argument, and on success one int read from it is stored in element[0]. The buffer size
     * comes from elementBuffer, so it is at least 16 bytes.
     */
    public COMHResult GetElement( int idx, int[] element ) {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        byte[] indices = new byte[4];
        coroutine.setDWORDAtOffset( indices, idx, 0 );
        coroutine.addArg( indices );
        coroutine.addArg( elementBuffer() );
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (r.success()) {
            element[0] = coroutine.intFromParameterAt( 2 );
        }
        return r;
    }

    /**
     * Null indices return null instead of a COMHResult. The indices are copied into a new int
     * array before being passed. On success, element[0] receives one int read from the returned
     * element buffer.
     */
    public COMHResult GetElement( int[] idx, int[] element ) {
        int indices[] = null;
        if ( idx == null) {
            return null;
        }
        indices = new int[idx.length];
        for (int c = 0; c < indices.length; c ++) {
	    indices[c] = idx[c];
	}
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( indices );
        coroutine.addArg( elementBuffer() );
        if (0 != coroutine.invoke()) {
            return COMHResult.CoroutineError();
        }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (r.success()) {
            element[0] = coroutine.intFromParameterAt( 2 );
        }
        return r;
    }



    /* a buffer for one element: a record can be larger than a variant */
    private byte[] elementBuffer() {
        // If GetElemsize fails, size[0] stays 0 and the buffer falls back to 16 bytes. A 24-byte
        // element gets a 24-byte buffer; a 4-byte element still gets 16.
        int[] size = { 0 };
        GetElemsize( size );
        return new byte[Math.max( 16, size[0] )];
    }

    /**
     * Turns the raw bytes of one element into a Java object. Here varType is the feature short,
     * not the varType field. The flag tests run in the order string, record, unknown, dispatch,
     * variant, and the first flag set wins. Without those flags the element size decides: 4 gives
     * Float for VT_R4, otherwise Integer; 2 gives Short; 1 gives Byte; 8 gives Long for VT_CY,
     * Date for VT_DATE, otherwise Double. Any other size gives null.
     */
    private Object readElement(int varType, byte[] buf)
        throws COMException
    {
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */

            int ofs = Coroutine.getDWORDAtOffset( buf, 0 );
            // The first DWORD of the buffer is taken as the string pointer; COMBSTR.fromPtr wraps
            // it and asString copies the text out.
            COMBSTR bs = COMBSTR.fromPtr(ofs);

            return bs.asString();
        }

        if ( (FADF_RECORD & varType) > 0 ) {
            /* RECORD */
            
            int elemSize = GetElemsize();

            // The element bytes go into an ExternalObject of elemSize bytes, whose pointer
            // RecordCreateCopy receives. The result is an Integer holding the pointer that call
            // answers. The record info reference is released before returning.
            ExternalObject ptr = new ExternalObject(buf, elemSize);
            COMIRecordInfo recinfo = GetRecordInfo();
            Object resultObject = new Integer(recinfo.RecordCreateCopy(ptr.getValue()));
            recinfo.Release();

            return resultObject;
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            COMIUnknown unk = new COMIUnknown();

            // The first DWORD is the interface pointer; this method only stores it in the wrapper.
            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));

            return unk;
        }

        if ( (FADF_DISPATCH & varType) > 0 ) {
            // Declared as COMIUnknown but built as COMIDispatch, so callers can downcast the
            // result.
            COMIUnknown unk = new COMIDispatch();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));

            return unk;
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            COMVariant va = new COMVariant();
            // The whole buffer, at least 16 bytes long, becomes the variant body.
            va.setBody(buf);
            return va;
        }

        // Each GetElemsize and GetVartype call below is a separate native invocation, repeated for
        // every test.
        if ( GetElemsize() == 4) {
            // For 4-byte elements the vartype separates a float, whose bits are reinterpreted,
            // from an int returned as stored.
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                return new Float(Float.intBitsToFloat(Coroutine.getDWORDAtOffset( buf, 0 )));
            }

            return new Integer(Coroutine.getDWORDAtOffset( buf, 0 ));
        }

        if ( GetElemsize() == 2) {
            return new Short((short) Coroutine.getWORDAtOffset( buf, 0 ));
        }

        if ( GetElemsize() == 1 ) {
            return new Byte((byte) Coroutine.getBYTEAtOffset( buf, 0 ));
        }

        // Sizes other than 1, 2, 4 and 8 give null rather than an exception.
        if ( GetElemsize() != 8) {
            return null;
        }


        if ( GetVartype() == COMVariant.VT_CY ) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );
            return new Long(bits);
        }

        // A date element is a double in variant-time form, converted by
        // COMVariant.VariantTime2JavaDate.
        if ( GetVartype() == COMVariant.VT_DATE) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );
            double d = Double.longBitsToDouble( bits );
            return COMVariant.VariantTime2JavaDate(d);
        }

        // Any remaining 8-byte element is read as the bits of a double.
        long bits = Coroutine.getINT64AtOffset( buf, 0 );
        double d = Double.longBitsToDouble( bits );
        return new Double( d );
    }


    /**
     * Same type choice as readElement, but with no record branch, and it writes into slot idx of
     * the one-dimensional arr. arr must be the array newArray built for the same flags, because
     * each branch casts to its own type and a mismatch throws ClassCastException. A record array
     * falls through to the size tests exactly as in newArray, so the two stay in step. Unmatched
     * sizes leave the slot at its default value.
     */
    private void storeElement(Object arr, int idx, int varType,  byte[] buf) throws COMException, Exception {
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */

            int ofs = Coroutine.getDWORDAtOffset( buf, 0 );
            COMBSTR bs = COMBSTR.fromPtr(ofs);

            ((String[]) arr)[idx] = bs.asString();
            return;
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            COMIUnknown unk = new COMIUnknown();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIUnknown[]) arr)[idx] = unk;

            return;
        }
	

        if ( (FADF_DISPATCH & varType) > 0 ) {
            COMIUnknown unk = new COMIDispatch();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIDispatch[]) arr)[idx] = (COMIDispatch) unk;
            return;
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            COMVariant va = new COMVariant();
            va.setBody(buf);
            ((COMVariant[]) arr)[idx] = va;
            return;
        }

        // The 4-byte branch casts arr to float[] or int[] by vartype, just as newArray chose
        // between those two.
        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                ((float[]) arr)[idx] = Float.intBitsToFloat(Coroutine.getDWORDAtOffset( buf, 0 ));
                return;
            }

            ((int[]) arr)[idx] = Coroutine.getDWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 2) {
            ((short[]) arr)[idx] = (short) Coroutine.getWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 1 ) {
            ((byte[]) arr)[idx] = (byte) Coroutine.getBYTEAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() != 8) {
            return;
        }


        // VT_CY bits are stored unchanged in a long slot.
        if ( GetVartype() == COMVariant.VT_CY ) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );

            ((long[]) arr)[idx] = bits;
            return;
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );
            double d = Double.longBitsToDouble( bits );
            ((Date[])arr)[idx] = COMVariant.VariantTime2JavaDate(d);
            return;
        }

        long bits = Coroutine.getINT64AtOffset( buf, 0 );
        double d = Double.longBitsToDouble( bits );
        ((double[]) arr)[idx] = d;
    }


    /**
     * Two-index form of storeElement with the same branch order. idx1 is the position in the first
     * native dimension and idx2 in the second, matching how newArray2D sized arr.
     */
    private void storeElement2D(Object arr, int idx1, int idx2, int varType,  byte[] buf) throws COMException, Exception {
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */

            int ofs = Coroutine.getDWORDAtOffset( buf, 0 );
            COMBSTR bs = COMBSTR.fromPtr(ofs);

            ((String[][]) arr)[idx1][idx2] = bs.asString();
            return;
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            COMIUnknown unk = new COMIUnknown();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIUnknown[][]) arr)[idx1][idx2] = unk;

            return;
        }
	

        if ( (FADF_DISPATCH & varType) > 0 ) {
            COMIUnknown unk = new COMIDispatch();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIDispatch[][]) arr)[idx1][idx2] = (COMIDispatch) unk;
            return;
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            COMVariant va = new COMVariant();
            va.setBody(buf);
            ((COMVariant[][]) arr)[idx1][idx2] = va;
            return;
        }

        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                ((float[][]) arr)[idx1][idx2] = Float.intBitsToFloat(Coroutine.getDWORDAtOffset( buf, 0 ));
                return;
            }

            ((int[][]) arr)[idx1][idx2] = Coroutine.getDWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 2) {
            ((short[][]) arr)[idx1][idx2] = (short) Coroutine.getWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 1 ) {
            ((byte[][]) arr)[idx1][idx2] = (byte) Coroutine.getBYTEAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() != 8) {
            return;
        }


        if ( GetVartype() == COMVariant.VT_CY ) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );

            ((long[][]) arr)[idx1][idx2] = bits;
            return;
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );
            double d = Double.longBitsToDouble( bits );
            ((Date[][])arr)[idx1][idx2] = COMVariant.VariantTime2JavaDate(d);
            return;
        }

        long bits = Coroutine.getINT64AtOffset( buf, 0 );
        double d = Double.longBitsToDouble( bits );
        ((double[][]) arr)[idx1][idx2] = d;
    }


    /**
     * Three-index form of storeElement. idx1, idx2 and idx3 follow the first, second and third
     * native dimensions.
     */
    private void storeElement3D(Object arr, int idx1, int idx2, int idx3, int varType,  byte[] buf) throws COMException, Exception {
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */

            int ofs = Coroutine.getDWORDAtOffset( buf, 0 );
            COMBSTR bs = COMBSTR.fromPtr(ofs);

            ((String[][][]) arr)[idx1][idx2][idx3] = bs.asString();
            return;
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            COMIUnknown unk = new COMIUnknown();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIUnknown[][][]) arr)[idx1][idx2][idx3] = unk;

            return;
        }
	

        if ( (FADF_DISPATCH & varType) > 0 ) {
            COMIUnknown unk = new COMIDispatch();

            unk.setIfPtr(Coroutine.getDWORDAtOffset( buf, 0 ));
            ((COMIDispatch[][][]) arr)[idx1][idx2][idx3] = (COMIDispatch) unk;
            return;
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            COMVariant va = new COMVariant();
            va.setBody(buf);
            ((COMVariant[][][]) arr)[idx1][idx2][idx3] = va;
            return;
        }

        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                ((float[][][]) arr)[idx1][idx2][idx3] = Float.intBitsToFloat(Coroutine.getDWORDAtOffset( buf, 0 ));
                return;
            }

            ((int[][][]) arr)[idx1][idx2][idx3] = Coroutine.getDWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 2) {
            ((short[][][]) arr)[idx1][idx2][idx3] = (short) Coroutine.getWORDAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() == 1 ) {
            ((byte[][][]) arr)[idx1][idx2][idx3] = (byte) Coroutine.getBYTEAtOffset( buf, 0 );
            return;
        }

        if ( GetElemsize() != 8) {
            return;
        }


        if ( GetVartype() == COMVariant.VT_CY ) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );

            ((long[][][]) arr)[idx1][idx2][idx3] = bits;
            return;
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            long bits = Coroutine.getINT64AtOffset( buf, 0 );
            double d = Double.longBitsToDouble( bits );
            ((Date[][][])arr)[idx1][idx2][idx3] = COMVariant.VariantTime2JavaDate(d);
            return;
        }

        long bits = Coroutine.getINT64AtOffset( buf, 0 );
        double d = Double.longBitsToDouble( bits );
        ((double[][][]) arr)[idx1][idx2][idx3] = d;
    }
    

    /**
     * Creates the Java array that storeElement fills, using the same cascade so its casts succeed.
     * The flags pick String, COMIUnknown, COMIDispatch or COMVariant; then 4 bytes pick float or
     * int, 2 short, 1 byte, and 8 bytes pick long, Date or double. Any other element size returns
     * null.
     */
    private Object newArray(int varType, int colsNum)
        throws COMException, Exception
    {
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */
            return new String[colsNum];
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            return new COMIUnknown[colsNum];
        }
	

        if ( (FADF_DISPATCH & varType) > 0 ) {
            return new COMIDispatch[colsNum];
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            return new COMVariant[colsNum];
        }

        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                return new float[colsNum];
            }

            return new int[colsNum];
        }

        if ( GetElemsize() == 2) {
            return new short[colsNum];
        }

        if ( GetElemsize() == 1 ) {
            return new byte[colsNum];
        }

        if ( GetElemsize() != 8) {
            return null;
        }


        if ( GetVartype() == COMVariant.VT_CY ) {
            return new long[colsNum];
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            return new Date[colsNum];
        }

        return new double[colsNum];
    }


    /**
     * colsNum is the extent of the first native dimension and rowsNum the extent of the second, so
     * arr[j][l] is first-dimension position j and second-dimension position l. The type cascade is
     * the same as in newArray.
     */
    private Object newArray2D(int varType, int colsNum, int rowsNum)
        throws COMException, Exception {
	
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */
            return new String[colsNum][rowsNum];
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            return new COMIUnknown[colsNum][rowsNum];
        }
	
        if ( (FADF_DISPATCH & varType) > 0 ) {
            return new COMIDispatch[colsNum][rowsNum];
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            return new COMVariant[colsNum][rowsNum];
        }

        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                return new float[colsNum][rowsNum];
            }

            return new int[colsNum][rowsNum];
        }

        if ( GetElemsize() == 2) {
            return new short[colsNum][rowsNum];
        }

        if ( GetElemsize() == 1 ) {
            return new byte[colsNum][rowsNum];
        }

        if ( GetElemsize() != 8) {
            return null;
        }

        if ( GetVartype() == COMVariant.VT_CY ) {
            return new long[colsNum][rowsNum];
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            return new Date[colsNum][rowsNum];
        }

        return new double[colsNum][rowsNum];
    }


    /**
     * Adds layersNum for the third native dimension; the type cascade matches newArray.
     */
    private Object newArray3D(int varType, int colsNum, int rowsNum, int layersNum)
        throws COMException, Exception {
	
        if ( (FADF_BSTR & varType) > 0 ) {
            /* STRING */
            return new String[colsNum][rowsNum][layersNum];
        }

        if ( (FADF_UNKNOWN & varType) > 0 ) {
            return new COMIUnknown[colsNum][rowsNum][layersNum];
        }
	
        if ( (FADF_DISPATCH & varType) > 0 ) {
            return new COMIDispatch[colsNum][rowsNum][layersNum];
        }

        if ( (FADF_VARIANT & varType) > 0 ) {
            return new COMVariant[colsNum][rowsNum][layersNum];
        }

        if ( GetElemsize() == 4) {
            if ( GetVartype() == COMVariant.VT_R4) {
                /* VT_FLOAT */
                return new float[colsNum][rowsNum][layersNum];
            }

            return new int[colsNum][rowsNum][layersNum];
        }

        if ( GetElemsize() == 2) {
            return new short[colsNum][rowsNum][layersNum];
        }

        if ( GetElemsize() == 1 ) {
            return new byte[colsNum][rowsNum][layersNum];
        }

        if ( GetElemsize() != 8) {
            return null;
        }

        if ( GetVartype() == COMVariant.VT_CY ) {
            return new long[colsNum][rowsNum][layersNum];
        }

        if ( GetVartype() == COMVariant.VT_DATE) {
            return new Date[colsNum][rowsNum][layersNum];
        }

        return new double[colsNum][rowsNum][layersNum];
    }
    

    /**
     * Copies the whole native array into a Java array of up to three dimensions. Returns null when
     * psa is 0, and throws for more than three dimensions or fewer than one. The bounds of each
     * dimension are gathered first. Then the array is created, the data is taken with AccessData,
     * copied in one block of element count times element size bytes, and cut into es-byte pieces
     * for storeElement. UnaccessData runs both on success and before any exception is rethrown.
     */
    public  Object AsArray() throws COMException, Exception {
    	int n, fts, es, r, i;
	int[] d;
	int[] bnds;
	int m;
	Object a;
	
	if (0 == psa) { return null; }
	// A count of 0 passes the check below and reaches the switch's default branch, which throws.
	n = GetDim();

	if (3 < n) { throw new COMException(decode(""),
				new COMHResult(0L), null); }

	/* lower bounds go to d, upper bounds to bnds */
	d = new int[3];
	bnds = new int[3];

	// GetBounds is called with i+1, so native dimensions are numbered from 1, while d and bnds are
	// indexed from 0.
	for (i = 0; i < n; i++) { 
	    int[] lu = GetBounds(i+1);
	    d[i] = lu[0];
	    bnds[i] = lu[1];
	}
	  
	// fts is the feature short; it selects the element type in newArray and storeElement.
	fts = this.GetFeatures();

	es = GetElemsize();

	byte[] b;

	// bb is reused for every element. storeElement decodes it before the next arraycopy overwrites
	// it.
	byte bb[] = new byte[es];

	switch(n)  {
	case 1  :
	    // Extent is upper minus lower plus one. Bounds 1..4 give length 4, and Java index 0 holds
	    // the element at the lower bound.
	    a = newArray(fts, bnds[0]-d[0]+1);

	    int ptr = AccessData();

	    try { 
		// For that example with es 8, the copy is 4*8 = 32 bytes starting at the data pointer.
		b = Coroutine.byteArrayFromPtr(ptr, (bnds[0]-d[0]+1)*es); 
		if (es == 1) {
		    /* single-byte elements: the raw buffer is the result */
		    a = b;
		    // The break leaves the switch from inside the try, so this call replaces the one after
		    // the catch and the data is released once on this path.
		    UnaccessData();
		    break;
		}
		int j = 0;
		// j counts from 0 while i walks the native bounds, so the bounds only fix the number of
		// iterations.
		for (i = d[0]; i <= bnds[0]; i++) {
		    System.arraycopy(b, j*es, bb, 0, es);
		    storeElement(a, j, fts, bb);
		    j++;
		}
	    } catch (Exception e) {
		UnaccessData();
		throw e;
	    }
	    UnaccessData();
	    
	    break;

	case 2  :
	    
	    // Java index [j][l] maps to first-dimension position j and second-dimension position l.
	    a = newArray2D(fts, bnds[0]-d[0]+1, bnds[1]-d[1]+1);
	    
	    ptr = AccessData(); 
	    
	    try {

		int s =  bnds[0]-d[0]+1; 

		b = Coroutine.byteArrayFromPtr(ptr, (bnds[0]-d[0]+1)*(bnds[1]-d[1]+1)*es); 
		int j = 0;

		// The first dimension varies fastest in memory, so element (j, l) starts at l*rowSize +
		// j*es. With first extent 3 and es 4, rowSize is 12, and (1, 2) starts at byte 2*12 + 4 =
		// 28.
		int rowSize = s * es;

		for (r = d[0]; r <= bnds[0]; r++) {		      
		    int l = 0;
		    for (i = d[1]; i <= bnds[1]; i++) {
			System.arraycopy(b, l*rowSize+j*es, bb, 0, es);
			storeElement2D(a, j, l, fts, bb);
			l++;
		    } 
		    j++;
		} 

	    } catch (Exception e) {
		UnaccessData();
		throw e;
	    }
	    
	    UnaccessData();

	    break;

	case 3  :
	    
	    a = newArray3D(fts, bnds[0]-d[0]+1, bnds[1]-d[1]+1, bnds[2]-d[2]+1);

	    ptr = AccessData(); 

	    try { 
		int s =  bnds[0]-d[0]+1; 
		// sSize is the element count of one layer, the product of the first two extents; extents 3
		// and 2 give 6.
		int sSize = (bnds[1]-d[1]+1) * (bnds[0]-d[0]+1);

		b = Coroutine.byteArrayFromPtr(ptr, (bnds[0]-d[0]+1)*(bnds[1]-d[1]+1)*(bnds[2]-d[2]+1)*es);

		int j = 0;

 		for (r = d[0]; r <= bnds[0]; r++) {		      
		    int l = 0;
		    for (i = d[1]; i <= bnds[1]; i++) {
		    
			int k = 0;
		      
			for (m = d[2]; m <= bnds[2]; m++) {
			    // The offset is (j + l*s + k*sSize)*es: first dimension fastest, then second, then
			    // third. With s 3, sSize 6 and es 4, element (1, 1, 1) starts at (1 + 3 + 6)*4 =
			    // 40.
			    System.arraycopy(b, (j+(l*s)+(k*sSize))*es, bb, 0, es);
			    storeElement3D(a, j, l, k, fts, bb);
			    k++;
			} 

			l++;

		    } 
		    j++;
		} 

	    } catch (Exception e) {
		UnaccessData();
		throw e;
	    }

	    UnaccessData();
	    
	    break;
	
	// Reached only when n is below 1, since more than three dimensions already threw above.
	default :
	    throw new COMException(decode(""),
				   new COMHResult(0L), null);
	    
	}

	return a;
    }


    /**
     * Get the (element) type of this SafeArray
     * @return the type
     */
    public int GetVartype() throws COMException {

        // The vartype comes back in the 4-byte buffer at argument 1. Invocation failure and a
        // failing HRESULT both throw, so a returned value always comes from a successful call.
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        byte[] buf = new byte[4];
        coroutine.addArg( buf );

        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null);	}

        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        int c;
        if (r.success()) {
            c =     coroutine.intFromParameterAt( 1 );
	}
        else
        {
            throw new COMException(decode(""),
				   r, null);	}

        return c;
    }


    /**
     * Access the data for use in another routines
     * @return the pointer to the data in buffer
     */    
    public int AccessData() throws COMException {
        // Returns the data pointer from argument 1. Each successful call here is followed by
        // UnaccessData in every caller in this class, on both the normal and the exception path.
        Coroutine coroutine = new Coroutine(decode(""),
					    decode("") );
        coroutine.addArg( psa );
        byte[] buf = new byte[4];
        coroutine.addArg( buf );

        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null);	}

        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        int c;
        if (r.success()) {
            c =     coroutine.intFromParameterAt( 1 );
        }
        else
        {
            throw new COMException(decode(""),
				   r, null);	}

        return c;
    }
    
    
    /**
     * Releases what AccessData took; throws on invocation failure or a failing HRESULT.
     */
    public void UnaccessData() throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        coroutine.addArg( psa );
        
        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				    COMHResult.CoroutineError(), null);	
        }
        
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        
         if (!r.success() )
         {
             throw new COMException(decode(""),
				    r, null);	
         }
    }

    /**
     * Reads the feature short directly from native memory at psa+2, with no coroutine. An empty
     * wrapper gives 0, so every flag test on the result fails.
     */
    public int GetFeatures() {
        int c;
        if (0 == psa)
            return 0;
        
        c = Coroutine.shortFromPtr(2 + psa );
        return c;
    }

    /**
     * Get the dimensions number of this SafeArray
     * @return the dimensions number
     */
    public int GetDim() throws COMException {
        // Unlike GetDim(int[]), this form throws on any failure and returns the count itself.
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        int c;
        if (r.success()) {
            c =     coroutine.answerAsInteger();
	}
        else
        {
            throw new COMException(decode(""),
				   r, null); }
        return c;
    }



    /**
    * Gets the number of bytes per element
     * @return number of bytes
     */
    public int GetElemsize() throws COMException {
        // Throwing form of GetElemsize(int[]). readElement, storeElement and the newArray methods
        // call it repeatedly, each time invoking native code.
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()) {
            throw new COMException(decode("") ,
				   COMHResult.CoroutineError(), null); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        int c;
        if (r.success()) {
            c = coroutine.answerAsInteger();
	}
        else
        {
            throw new COMException(decode(""),
				   r, null); }
        return c;
    }

    /**
     * Get the bounds of desired dimension
     * @param d - the dimension interesting to us
     * @return the integer[2] array where lower bound is in [0], upper bound is in [1]
     */
    public int[] GetBounds( int d) throws COMException {
	// Makes two native calls, as in GetBounds(int, Point), one per bound. Each value comes back
	// through the 4-byte buffer at argument 2. The first failure throws and discards any bound
	// already read.
	int bounds[];

        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( d );
        byte[] buf = new byte[4];
        coroutine.addArg( buf );
        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
	if ( !r.success()) {
	    throw new COMException(decode(""),
				   r, null); }
	bounds = new int[2];	
        bounds[0] = coroutine.intFromParameterAt( 2 );


        coroutine = new Coroutine(decode(""),
        			  decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( d );
        buf = new byte[4];
        coroutine.addArg( buf );
        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        r = new COMHResult( coroutine.answerAsInteger());
	if (!r.success()) { 
            throw new COMException(decode(""),
				   r, null); 
	}

	bounds[1] = coroutine.intFromParameterAt( 2 );

        return bounds;
    }
    
    /**
     * Get the bounds of all dimensions
     * @return the bounds
     */
    public int[][] GetBounds() throws COMException {
	// Returns one two-slot array per dimension, numbering dimensions from 1 for GetBounds(int). A
	// zero-dimension array gives an empty outer array.
	int dim = GetDim();
        int[][] bnds = new int[dim][];
        for (int c = 0; c < dim; c ++ ) {
            bnds[c] = GetBounds(c + 1);
        }
        return bnds;
    }

   /**
    * Get the element at the given indices
    * @param idx the element indices
    * @return the element value
    */
    public Object GetElement( int []idx) throws COMException {
        // Copies the indices, fetches the element into a buffer at least 16 bytes long, and reads
        // the whole buffer back from argument 2. Null indices return null, and any native failure
        // throws.
        int idx1[] = null;
        if ( idx == null) {
            return null;
        }
        idx1 = new int[idx.length];
        for (int c = 0; c < idx1.length; c ++) {
	    idx1[c] = idx[c];
	}

        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( idx1 );
        byte[] buffer = elementBuffer();
        coroutine.addArg( buffer );

        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }

        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        byte[] b;
        if (!r.success()) { throw new COMException(decode(""),
							r, null); }

        b = coroutine.byteArrayFromParameterAt( 2, buffer.length);

        // readElement receives the feature short from psa+2, and queries the vartype itself only
        // where the size alone is ambiguous.
        return readElement(Coroutine.shortFromPtr( psa + 2 ), b);
    }


    /**
    * Get the element at the given index
    * @param idx the element index
    * @return the element value
    */
    public Object GetElement( int idx ) throws COMException {
         // Wraps the index in a one-element array for the general form.
         return GetElement( new int[] { idx } );
    }



   /**
    * Get the raw data of the element at the given indices
    * @param idx the element indices
    * @return the element value serialized
    */
    public byte[] GetElementData( int []idx) throws COMException {
        // Same native call as GetElement(int[]), but returns the undecoded bytes. Their length is
        // the element size, or 16 when the element is smaller.
        int idx1[] = null;
        if ( idx == null) {
            return null;
        }
        idx1 = new int[idx.length];
        for (int c = 0; c < idx1.length; c ++)
        {
	    idx1[c]= idx[c];
	}

        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( idx1 );
        byte[] buffer = elementBuffer();
        coroutine.addArg( buffer );


        if (0 != coroutine.invoke()) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null ); 
        }

        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        byte[] b;
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }

        b = coroutine.byteArrayFromParameterAt( 2, buffer.length);

        return b;
    }


    /**
    * Get the raw data of the element at the given index
    * @param idx the element index
    * @return the element value serialized
    */
    public byte[] GetElementData( int idx ) throws COMException {
         return GetElementData( new int[] { idx } );
    }


    /**
     * Get the element at the given two-dimensional position
     * @param i the i position of element
     * @param j the j position of element
     * @return the element value
     */
    public Object GetElement( int i, int j ) throws COMException {
	// Packs i and j as a two-element index array, i first.
	return GetElement( new int[] { i, j } );
    }
    

    /**
     * Passes the caller's indices array itself and a raw pointer as the value. Unlike the
     * PutElement overloads, a failing HRESULT throws only when COMHResult.b is 0. Otherwise the
     * failing result is returned and the caller has to test it.
     */
    public COMHResult PutElementPtr(int[] idx, int ptr ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				 decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        coroutine.addArg( ptr );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (COMHResult.b == 0 && !r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElementPtr(int idx, int ptr ) throws COMException {
	return PutElementPtr( new int[] { idx }, ptr );
    }


    /**
     * The int is packed as a DWORD in a 4-byte buffer. Invocation failure or a failing HRESULT
     * throws, so any returned result is a success.
     */
    public COMHResult PutElement(int[] idx, int vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				 decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[4];
        coroutine.setDWORDAtOffset( valueBuf, vl, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, int vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }


    /**
     * The short fills the first two bytes of a 4-byte buffer written with setWORDAtOffset; the
     * remaining bytes stay zero.
     */
    public COMHResult PutElement(int[] idx, short vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[4];
        coroutine.setWORDAtOffset( valueBuf, vl, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
		     COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, short vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * Only the first byte of the 4-byte buffer is set; the other three stay zero.
     */
    public COMHResult PutElement(int[] idx, byte vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[4];
        coroutine.setBYTEAtOffset( valueBuf, vl, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, byte vl ) throws COMException {
    
	return PutElement( new int[] { idx }, vl );
    }


    /**
     * The double's IEEE bits fill an 8-byte buffer through setINT64AtOffset. For 1.0 those bits
     * are 0x3FF0000000000000.
     */
    public COMHResult PutElement(int[] idx, double vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[8];
        long bits = Double.doubleToLongBits( vl);
        coroutine.setINT64AtOffset( valueBuf, bits, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, double vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }



    /**
     * The long is stored bit for bit in 8 bytes, the same form readElement returns for VT_CY.
     */
    public COMHResult PutElement(int[] idx, long vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[8];
        coroutine.setINT64AtOffset( valueBuf, vl, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, long vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * Float bits from Float.floatToIntBits are stored as a DWORD, the reverse of the
     * intBitsToFloat read in readElement.
     */
    public COMHResult PutElement(int[] idx, float vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte valueBuf[] = new byte[4];
        int bits = Float.floatToIntBits( vl );
        coroutine.setDWORDAtOffset( valueBuf, bits, 0 );
        coroutine.addArg( valueBuf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, float vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * The variant body is placed in an ExternalObject, and that object's pointer, not the bytes,
     * is passed as the value.
     */
    public COMHResult PutElement(int[] idx, COMVariant vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        ExternalObject vp = new ExternalObject(vl.body(), vl.body().length);

        coroutine.addArg( vp.getValue() );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }


    public COMHResult PutElement(int idx, COMVariant vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * A new COMBSTR holds the text; its pointer becomes the argument, and giveUp is called on it
     * before the native call runs.
     */
    public COMHResult PutElement(int[] idx, String vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        COMBSTR bstr = new COMBSTR( vl );
        coroutine.addArg( bstr.asCoroutineParameter() );
        bstr.giveUp() ;
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); 
	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, String vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * Passes the wrapper's interface pointer from ifPtr, so vl must not be null.
     */
    public COMHResult PutElement(int[] idx, COMIUnknown vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        coroutine.addArg( vl.ifPtr() );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, COMIUnknown vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    /**
     * Same as the COMIUnknown overload, using the dispatch wrapper's interface pointer.
     */
    public COMHResult PutElement(int[] idx, COMIDispatch vl ) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
        				    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        coroutine.addArg( vl.ifPtr() );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""),
				   r, null); }
        return r;
    }

    public COMHResult PutElement(int idx, COMIDispatch vl ) throws COMException {
	return PutElement( new int[] { idx }, vl );
    }

    


    
    /**
     * Builds a two-dimensional array of ar.length by ar[0].length, both with second value 0. ar
     * needs at least one row, and each row at least ar[0].length entries; entries past that are
     * ignored. Values go straight into the data, x fastest: [x][y] lands at ptr + width*y + 4*x.
     * For 3 by 2 input, [1][1] lands at ptr + 12 + 4 = 16.
     */
    public static COMSafeArray FromArray(int[][] ar) throws COMException, Exception {
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        // Allocation failure throws with a coroutine error instead of returning null.
        if (! sa.Allocate(3, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
	
        // ptr is used only between AccessData and UnaccessData, and both the normal path and the
        // catch call UnaccessData.
        int ptr = sa.AccessData();
        try {
            int width = ar.length * 4;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) {
		    // A new Coroutine is made for each write, and intAtPut puts the int at the computed
		    // address.
		    new Coroutine().intAtPut(ptr + (width*y) + 4 * x, ar[x][y]);
		}
	    }
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a one-dimension integer array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source int array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(int[] ar) throws COMException, Exception {
        // Allocates one dimension of ar.length elements, and element x goes to ptr + 4*x, so Java
        // index 0 becomes the first native element. An empty ar allocates a zero-length array and
        // writes nothing.
        if (ar == null) return null;
        
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));

        COMSafeArray sa = new COMSafeArray();

        if (! sa.Allocate(3, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try {
            for (int x = 0; x < ar.length; x ++ ) {
		new Coroutine().intAtPut(ptr + 4 * x, ar[x]);
	    }
	    
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        
        sa.UnaccessData();
        
        return sa;
    }


    /**
     * Creates a one-dimension single floats array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source float array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(float[] ar) throws COMException, Exception {
        // Same layout as the int form, with each float stored as its raw IEEE bits.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate(4, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        try {
	    
            for (int x = 0; x < ar.length; x ++ ) { 
		new Coroutine().intAtPut(ptr + 4 * x, Float.floatToIntBits( ar[x]));
	    }
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a two-dimension single float array with given data
     * @param ar source float[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(float[][] ar) throws COMException, Exception {
        // Float version of the two-dimensional int layout: 4-byte slots, x fastest.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate(4, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        try
        {
            int width = ar.length * 4;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) {
		    new Coroutine().intAtPut(ptr + (width*y) + 4 * x, Float.floatToIntBits( ar[x][y]) );
		}
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }



    /**
     * Creates a two-dimension double array with given data
     * @param ar source double[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(double[][] ar) throws COMException, Exception {
        // Uses 8-byte slots, x fastest: [x][y] starts at ptr + 8*ar.length*y + 8*x. Each double is
        // written as two ints, the low 32 bits at the slot start and the high 32 bits four bytes
        // later.
        if (ar == null) return null;
        
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 5 /*double*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        try
        {
            int width = ar.length * 8;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) { 
		    long bits = Double.doubleToLongBits( ar[x][y] );
		    // The cast to int keeps the low 32 bits, and bits >> 32 gives the high 32. For 1.0
		    // (0x3FF0000000000000) the two words are 0 and 0x3FF00000.
		    new Coroutine().intAtPut(ptr + (width)*y + 8*x, (int)(bits & 0xFFFFFFFF));
		    new Coroutine().intAtPut(ptr + (width)*y + 8*x + 4, (int)(bits >> 32));
		}
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }

    /**
     * Creates a double array (which sequence starts from element 0 of SafeArray)
     * @param ar source double array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(double[] ar) throws COMException, Exception {
        // One-dimensional double form: slot x starts at ptr + 8*x and gets the same low-then-high
        // split.
        if (ar == null) return null;
        
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate(5 , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null);
	}
        int ptr = sa.AccessData();
        try
        {
            for (int x = 0; x < ar.length; x ++ ) {
		
                long bits = Double.doubleToLongBits( ar[x] );
		new Coroutine().intAtPut(ptr + 8*x, (int)(bits & 0xFFFFFFFF));
		new Coroutine().intAtPut(ptr + 8*x + 4, (int)(bits >> 32));
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a two-dimension java.util.Date array with given data
     * @param ar source java.util.Date[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(Date[][] ar) throws COMException, Exception {
        // Each date is first turned into a variant-time double by COMVariant.JavaDate2VariantTime,
        // then stored like the double[][] form. A null element is passed to that conversion
        // unchanged.
        if (ar == null) return null;
        
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();

        if (! sa.Allocate( 7 /*java.util.Date*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try {
            int width = ar.length * 8;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ )
                {
                    long bits = Double.doubleToLongBits( COMVariant.JavaDate2VariantTime(ar[x][y]) );
                    new Coroutine().intAtPut(ptr + (width)*y + 8*x, (int)(bits & 0xFFFFFFFF));
                    new Coroutine().intAtPut(ptr + (width)*y + 8*x + 4, (int)(bits >> 32));
                }
	    }
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a java.util.Date array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source java.util.Date array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(Date[] ar) throws COMException, Exception {
        // One-dimensional date form, with slot x at ptr + 8*x.
        if (ar == null) return null;

        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 7 , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        
        try {
            for (int x = 0; x < ar.length; x ++ ) {
                long bits = Double.doubleToLongBits( COMVariant.JavaDate2VariantTime(ar[x]) );
                new Coroutine().intAtPut(ptr + 8*x, (int)(bits & 0xFFFFFFFF));
                new Coroutine().intAtPut(ptr + 8*x + 4, (int)(bits >> 32));
            }
	    
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        
        sa.UnaccessData();
        return sa;
    }



    /**
     * Creates a two-dimension String array with given data
     * @param ar source String[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(String[][] ar) throws COMException, Exception {
        // Each 4-byte slot holds the pointer of a new COMBSTR built for that string, and [x][y]
        // sits at ptr + 4*ar.length*y + 4*x.
        if (ar == null) return null;

        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 8 /*COMBSTR*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        
        try
        {
            int width = ar.length * 4;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ )
                {
		    new Coroutine().intAtPut(ptr + (width)*y + 4 * x, (new COMBSTR(ar[x][y])).asPtr());
                }
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a String array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source String array 
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(String[] ar) throws COMException, Exception {
        // One-dimensional string form: the pointer of a new COMBSTR for ar[x] goes to ptr + 4*x.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 8 , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try
        {

            for (int x = 0; x < ar.length; x ++ ) {
	
		new Coroutine().intAtPut(ptr + 4 * x, (new COMBSTR(ar[x])).asPtr());
                
            }
	    
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a two-dimension short array with given data
     * @param ar source short[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(short[][] ar) throws COMException, Exception {
        // Two-byte slots written with shortAtPut, with [x][y] at ptr + 2*ar.length*y + 2*x. For 4
        // by 3 input, [2][1] lands at 8 + 4 = 12.
        if (ar == null) return null;

        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 2 /*short*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        
        try
        {
            int width = ar.length * 2;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) {
   		    new Coroutine().shortAtPut(ptr + (width)*y + 2 * x, ar[x][y]);
                }
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a short array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source short array 
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(short[] ar) throws COMException, Exception {
        // One-dimensional short form, with slot x at ptr + 2*x.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 2 , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try
        {
	    
            for (int x = 0; x < ar.length; x ++ ) {
		new Coroutine().shortAtPut(ptr + 2 * x, ar[x]);
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a two-dimension byte array with given data
     * @param ar source byte[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(byte[][] ar) throws COMException, Exception {
        // One-byte slots, with [x][y] at ptr + ar.length*y + x.
        if (ar == null) return null;

        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();

        if (! sa.Allocate( 16 /*byte*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        
        try {
            int width = ar.length * 1;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) {
		    new Coroutine().byteAtPut(ptr + (width)*y + 1 * x, ar[x][y]);
                }
	    }
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Creates a byte array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source byte array 
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(byte[] ar) throws COMException, Exception {
        // One-dimensional byte form, with byte x at ptr + x.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 16 , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try {
            for (int x = 0; x < ar.length; x ++ ) {
		new Coroutine().byteAtPut(ptr + 1 * x, ar[x]);
	    }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }



    /**
     * Creates a two-dimension COMVariant array with given data
     * @param ar source COMVariant[][] array
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(COMVariant[][] ar)
        throws COMException, Exception
    {
        // Uses 16-byte slots, x fastest: [x][y] starts at ptr + 16*ar.length*y + 16*x. The first
        // 16 bytes of each variant body are copied there four bytes at a time. Every element must
        // be non-null, with a body of at least 16 bytes.
        if (ar == null) return null;

        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        dims.addElement( new Point( ar[0].length, 0 ));
        COMSafeArray sa = new COMSafeArray();

        if (! sa.Allocate( 12 /*COMVariant*/, dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); 
	}
        int ptr = sa.AccessData();
        
        try {
            int width = ar.length * 16;
            for (int y = 0; y < ar[0].length; y ++ ) {
                for (int x = 0; x < ar.length; x ++ ) {
                    byte [] ba_native = ar[x][y].body();

                    /* copy the 16-byte VARIANT body as four DWORDs */
                    for (int c = 0; c < 4; c ++ ) {
                        int n = Coroutine.getDWORDAtOffset( ba_native, c * 4 );
			new Coroutine().intAtPut(ptr + (width)*y + 4*4 * x + 4 * c, n);
		    }
                }
	    }
        }
        catch ( Exception e ) {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


   /**
     * Creates a COMVariant array with given data (which sequence starts from element 0 of SafeArray)
     * @param ar source COMVariant array 
     * @return instance of COMSafeArray
     */
    public static COMSafeArray FromArray(COMVariant[] ar)
        throws COMException, Exception
    {
        // One-dimensional variant form: the body of ar[x] is copied to ptr + 16*x as four DWORDs.
        // For x 2, the third DWORD goes to ptr + 32 + 8 = 40.
        if (ar == null) return null;
        Vector dims = new Vector();
        dims.addElement( new Point( ar.length, 0 ));
        COMSafeArray sa = new COMSafeArray();
        if (! sa.Allocate( 12 /* COMVariant*/ , dims)) {
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        int ptr = sa.AccessData();
        try
        {
            int width = 16;
            for (int x = 0; x < ar.length; x ++ )
            {
                byte [] ba_native = ar[x].body();

                /* copy the 16-byte VARIANT body as four DWORDs */
                for (int c = 0; c < 4; c ++ ) {
                    int n = Coroutine.getDWORDAtOffset( ba_native, c * 4 );
		    new Coroutine().intAtPut(ptr + width * x + 4 * c, n);
		}
            }
        }
        catch ( Exception e )
        {
            sa.UnaccessData();
            throw e;
        }
        sa.UnaccessData();
        return sa;
    }


    /**
     * Returns null without any native call when the record flag is clear in the feature short at
     * psa+2. Otherwise it wraps the pointer answered in argument 1 in a COMIRecordInfo.
     * readElement releases the wrapper it gets from here.
     */
    public COMIRecordInfo GetRecordInfo() throws COMException {
        int c = Coroutine.shortFromPtr(2 + psa );

        if ((FADF_RECORD & c) == 0)
	    return null;

        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));

        coroutine.addArg( psa );
        byte buf[] = new byte[4];
        coroutine.addArg( buf );

        if (0 != coroutine.invoke()){
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }

        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
 
        if (!r.success()) {
	    throw new COMException(decode(""), r, null ); }

        return  new COMIRecordInfo(coroutine.intFromParameterAt( 1 ));
    }


    /**
     * Hands the record info's interface pointer to the native array; throws on invocation failure
     * or a failing HRESULT.
     */
    public void SetRecordInfo(COMIRecordInfo inf) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        coroutine.addArg( (int) inf.ifPtr() );
        if (0 != coroutine.invoke()){
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null);	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        if (!r.success()) {
            throw new COMException(decode(""), r, null ); }
    }



    /**
     * Record form of Allocate. The element type argument is fixed, and the record info pointer
     * follows the packed descriptors, which use 8 bytes per dimension as in Allocate(int, Vector).
     * Success needs a zero invocation result and a non-zero answered pointer, which then replaces
     * psa.
     */
    public boolean Allocate(COMIRecordInfo ri, Vector dims) {
        bounds = dims;
        varType = varType;
        
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));

        coroutine.addArg( 36 /* COMRecord */ );
        coroutine.addArg( dims.size() );
        
        byte[] dm = new byte[8 * dims.size()];
        for (int __i = 0; (__i < dims.size()); __i += 1  ) {
            Point p = (Point) dims.elementAt( __i );
            coroutine.setDWORDAtOffset( dm, p.x, 8 * __i );
            coroutine.setDWORDAtOffset( dm, p.y, 8 * __i + 4 );
        }
        coroutine.addArg( dm );
	coroutine.addArg( (int) ri.ifPtr() );

        boolean success = 0 == coroutine.invoke();
        if (success) {
            psa = coroutine.answerAsInteger();
            success = psa != 0;
        }
        return success;
    }


    /**
     * Builds a single dimension of count elements with second value 0, then delegates.
     */
    public boolean Allocate(COMIRecordInfo ri, int count) {
	Vector vect = new Vector();
	vect.addElement(new Point(count, 0));
        return Allocate(ri, vect);
    }


    /**
     * Lock and Unlock each pass psa to a native routine and throw on invocation failure or a
     * failing HRESULT. PutUDTElement calls Lock before its copy and Unlock after it.
     */
    public void Lock() throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()){
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null);	}
        COMHResult r = new COMHResult( coroutine.answerAsInteger());
        if (!r.success()) {
            throw new COMException(decode(""), r, null ); }
    }
    

    public void Unlock() throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        coroutine.addArg( psa );
        if (0 != coroutine.invoke()){
            throw new COMException(decode(""),
				   COMHResult.CoroutineError(), null); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        if (!r.success()) {
            throw new COMException(decode(""), r, null ); }
    }
    

    /**
     * Passes the caller's indices as given and receives the element address in the 8-byte buffer
     * at argument 2, which is read back as an int.
     */
    public int PtrOfIndex(int[] idx) throws COMException {
        Coroutine coroutine = new Coroutine(decode(""),
					    decode(""));
        int indexes[];
        coroutine.addArg( psa );
        indexes = idx;
        coroutine.addArg( indexes );
        byte[] buf = new byte[8];
        coroutine.addArg( buf );
        if (0 != coroutine.invoke()) {
            throw new COMException( decode(""),
				   COMHResult.CoroutineError(), null ); }
        COMHResult r = new COMHResult( coroutine.answerAsInteger() );
        int element = 0;
        if (!r.success()) {
            throw new COMException(decode(""), r, null ); }
        element = coroutine.intFromParameterAt( 2 );
        return element;
    }

    public int PtrOfIndex(int idx) throws COMException {
	return PtrOfIndex( new int[] { idx } );
    }


    /**
     * Locks the array, finds the address and size of the element at idx, copies elementSize bytes
     * between that address and ptr with copyMemory, then unlocks. Any exception thrown by the copy
     * is caught here and not reported. Exceptions from Lock, PtrOfIndex or GetElemsize propagate
     * to the caller.
     */
    public void PutUDTElement(int[] idx, int ptr) throws COMException {
        Lock();
        int element_ptr =  PtrOfIndex(idx);
        int elementSize = GetElemsize();

	
        try {
	    new Coroutine().copyMemory(element_ptr, ptr, elementSize);
	} catch (Exception e) {	}
	

	Unlock();
    }


    public void PutUDTElement(int idx, int ptr) throws COMException {
	PutUDTElement( new int[] { idx }, ptr );
    }


    /** write text to the trace output
     * @param t what to write
     */
    private static void trace(String t) {
        // Sends the text plus a newline as a Unicode string argument; the invocation result is not
        // checked.
        Coroutine cr = new Coroutine(decode(""),
				     decode(""));
        cr.addArgUnicodeString(t + "\n");
        cr.invoke();
    }


    /**
     * XORs each character with a key picked by its position modulo 5, cycling through 13, 95, 98,
     * 15 and 115. Because XOR undoes itself, applying the method twice returns the input. The
     * one-character branch uses the same first key the loop would use, so it gives the same
     * result.
     */
    static private String decode(String s)
    {
	char[] a = s.toCharArray();
	int sl = a.length;
	if (sl == 1) {
	    /* a single character only takes the first key */
	    a[0] ^= 13;
	    return new String(a);
	}
	int j = 0;
	for (j = 0; j < sl; j++ ) {
	    switch(j % 5) {
	    case 0:
		a[j] ^= 13;
		break;
	    case 1:
		a[j] ^= 95;
		break;
	    case 2:
		a[j] ^= 98;
		break;
	    case 3:
		a[j] ^= 15;
		break;
	    default:
		a[j] ^= 115;
		break;
	    }
	}
	return new String(a);
    }
}// COMSafeArray
