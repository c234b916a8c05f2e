/*
 * Compresses and expands byte arrays with LZSS over a 4096-byte sliding window, using matches of 2
 * to 17 bytes. LZCompress keeps a binary search tree of the phrases in the window to find the
 * longest earlier match. It writes each step through BIT_DATA, either as a 1 flag and an 8-bit
 * literal or as a 0 flag, a 12-bit position and a 4-bit length, and ends with position 0. LZExpand
 * reads the codes back and rebuilds the same window. Bytes pass through 2048-byte IO_BUFFER stages
 * between the caller's arrays and the bit coder, and the static window and tree are shared by
 * every call.
 */
package com.mirirel.mvwremotecustclient;

import java.util.Arrays;

public class CLZSS {
    /**
     * Node index 0 means no node. r starts at 1 and AddString refuses position 0, so window
     * position 0 is not inserted into the tree.
     */
    private static final int UNUSED = 0;
    /**
     * Position 0 also serves as the end-of-stream code in the output, since window position 0 is
     * kept out of the tree.
     */
    private static final int END_OF_STREAM = 0;

    /**
     * 12 bits address the 4096 window positions, and 4 bits carry the match length.
     */
    private static final int INDEX_BIT_COUNT = 12;
    private static final int LENGTH_BIT_COUNT = 4;
    private static final int WINDOW_SIZE = (1 << INDEX_BIT_COUNT);
    private static final int RAW_LOOK_AHEAD_SIZE = (1 << LENGTH_BIT_COUNT);
    /**
     * A literal costs 9 bits while a pair costs 17, so only matches of 2 or more bytes are coded
     * as pairs, and the 4 length bits hold the length minus 2.
     */
    private static final int BREAK_EVEN = 1;
    /**
     * A look-ahead of 17 bytes, because the 16 values of the length field cover match lengths 2
     * through 17.
     */
    private static final int LOOK_AHEAD_SIZE = (RAW_LOOK_AHEAD_SIZE + BREAK_EVEN);
    /**
     * The root sits at index 4096, one past the last window position, which is why the tree array
     * has WINDOW_SIZE + 1 slots.
     */
    private static final int TREE_ROOT = WINDOW_SIZE;


    /**
     * Wraps an index into the window with a mask, which works because WINDOW_SIZE is a power of
     * two. For example, 4097 & 4095 = 1, and 4096 maps to 0.
     */
    private static int MOD_WINDOW(int windowindex) {
        return windowindex & (WINDOW_SIZE - 1);
    }

    private static final int[] window = new int[WINDOW_SIZE];
    /**
     * Indexed by window position, and each entry links to other positions. The LOOK_AHEAD_SIZE
     * bytes starting at a position form its sort key.
     */
    private static final CTree[] tree = new CTree[WINDOW_SIZE + 1];

    /**
     * A node whose parent is UNUSED is not in the tree. DeleteString relies on this to skip
     * positions that were never added.
     */
    static class CTree {
        int parent;
        int smaller_child;
        int larger_child;

        CTree() {
            Init();
            return;
        }

        public void Init() {
            parent = UNUSED;
            smaller_child = UNUSED;
            larger_child = UNUSED;

            return;
        }
    }

    /**
     * The caller's whole array seen as a stream, with m_nCurrentIndex as the cursor and
     * m_nDataSize as the limit. On output the cursor keeps counting past the limit, so the
     * required size can be reported.
     */
    static class BYTE_DATA {
        byte[] m_lpbyData;
        long m_nCurrentIndex;
        long m_nDataSize;
    }

    /**
     * A staging block between a BYTE_DATA and the coder. For input, readIndex and readCount track
     * the filled part; for output, writeIndex is the next free slot.
     */
    static class IO_BUFFER {
        final byte[] buffer;
        int readCount;
        int writeCount;
        int readIndex;
        int writeIndex;
        boolean bIsEOF;

        IO_BUFFER() {
            final int BUFFER_SIZE = 2048;

            buffer = new byte[BUFFER_SIZE];
            readCount = 0;
            writeCount = 0;
            readIndex = 0;
            writeIndex = 0;
            bIsEOF = false;

            return;
        }
    }

    /**
     * Packs bits most significant first. mask is the bit position the next bit goes to, with 128
     * meaning a fresh byte, and rack holds the bits gathered so far for the current byte.
     */
    static class BIT_DATA {
        BYTE_DATA data;
        short mask;
        int rack;

        BIT_DATA() {
            data = new BYTE_DATA();
            mask = 0;
            rack = 0;
        }
    }

    private static class CAddStringResult {
        int matchPosition;
        int matchLength;

        public CAddStringResult() {
            matchPosition = 0;
            matchLength = 0;
        }
    }


    private static void InitBufferVars(IO_BUFFER io_buffer_struct) {
        io_buffer_struct.readCount = 0;
        io_buffer_struct.readIndex = 0;
        io_buffer_struct.writeCount = 0;
        io_buffer_struct.writeIndex = 0;
        io_buffer_struct.bIsEOF = false;

        return;
    }


    /**
     * Points the bit coder at the compressed-data array. The same setup is the output for
     * LZCompress and the input for LZExpand.
     */
    private static void OpenBitData(BIT_DATA BitData_struct, byte[] buffer, long size) {
        BitData_struct.data.m_lpbyData = buffer;
        BitData_struct.data.m_nCurrentIndex = 0;
        BitData_struct.data.m_nDataSize = size;

        InitBIT_DATA(BitData_struct);

        return;
    }

    /**
     * Sets the current mask bit for a non-zero input, then moves one place right. After the eighth
     * bit the byte is emitted and the rack restarts at 128; for example, bits 1,0,1,0,0,0,0,0 emit
     * 0xA0.
     */
    private static void OutputBit(BIT_DATA BitData_struct,
                                  IO_BUFFER io_buffer,
                                  int i_this_bit) {
        if (i_this_bit != 0) {
            BitData_struct.rack = BitData_struct.rack | BitData_struct.mask;
        }

        BitData_struct.mask = (short) (BitData_struct.mask >> 1);

        if (BitData_struct.mask == 0) {
            byte out_value;

            out_value = (byte) BitData_struct.rack;

            OutputToBuffer(BitData_struct.data, io_buffer, out_value);

            BitData_struct.rack = 0;
            BitData_struct.mask = 128;
        }

        return;
    }

    /**
     * Writes the low count bits of the value, highest first, with the same rack handling as
     * OutputBit. For example, value 5 with count 12 writes 000000000101; bits above count are
     * ignored.
     */
    private static void OutputBits(BIT_DATA BitData_struct,
                                   IO_BUFFER io_buffer,
                                   long LL_bits_to_write,
                                   int count) {
        final int KU8_MASK_VALUE = 128;

        long mask;

        mask = 1L << (count - 1);

        while (mask != 0) {
            long dwLong;

            dwLong = 0L;
            // XOR with zero just copies mask & LL_bits_to_write, so this tests whether the current
            // bit is set.
            dwLong = dwLong ^ (mask & LL_bits_to_write);

            if (dwLong != 0)
            {
                BitData_struct.rack = BitData_struct.rack | BitData_struct.mask;
            }

            BitData_struct.mask = (short) (BitData_struct.mask >> 1);

            if (BitData_struct.mask == 0) {
                byte out_value;

                out_value = (byte) BitData_struct.rack;

                OutputToBuffer(BitData_struct.data, io_buffer, out_value);

                BitData_struct.rack = 0;
                BitData_struct.mask = KU8_MASK_VALUE;
            }

            mask = mask >> 1;
        }

        return;
    }


    /**
     * Loads a new byte whenever mask is back at 128, then tests the mask bit and moves right,
     * wrapping to 128 after the lowest bit.
     */
    private static int InputBit(BIT_DATA BitData_struct, IO_BUFFER io_buffer) {
        int nReturn;
        final int KU8_MASK_VALUE = 128;

        if (BitData_struct.mask == KU8_MASK_VALUE) {
            byte value;

            value = InputFromBuffer(BitData_struct.data, io_buffer);

            // Running out of input inside the code stream throws, so a truncated stream surfaces
            // as IllegalStateException from LZExpand.
            if (io_buffer.bIsEOF) {
                throw new IllegalStateException("LZSS read failed");
            }

            // The byte is sign-extended into the int rack, but only bits 0 to 7 are ever tested,
            // so the result is unaffected.
            BitData_struct.rack = value;
        }

        nReturn = BitData_struct.rack & BitData_struct.mask;
        BitData_struct.mask = (short) (BitData_struct.mask >> 1);

        if (BitData_struct.mask == 0) {
            BitData_struct.mask = KU8_MASK_VALUE;
        }

        //normalise the masked bit to 0 or 1
        if (nReturn == 0) {
            nReturn = 0;
        } else {
            nReturn = 1;
        }

        return nReturn;
    }

    /**
     * Reads bit_count bits, highest first, into a long, refilling the rack the same way as
     * InputBit. For example, the 12 bits 000000000101 give 5.
     */
    private static long InputBits(BIT_DATA BitData_struct,
                                  IO_BUFFER io_buffer,
                                  int bit_count) {
        final int KU8_MASK_VALUE = 128;

        long return_value;
        long mask;

        mask = 1L << (bit_count - 1);

        return_value = 0;

        while (mask != 0) {
            int anded_bits;

            if (BitData_struct.mask == KU8_MASK_VALUE) {
                byte value;

                value = InputFromBuffer(BitData_struct.data, io_buffer);

                if (io_buffer.bIsEOF) {
                    throw new IllegalStateException("LZSS read failed");
                }

                BitData_struct.rack = value;
            }

            anded_bits = BitData_struct.rack & BitData_struct.mask;

            if (anded_bits != 0) {
                return_value = return_value | mask;
            }

            mask = mask >> 1;
            BitData_struct.mask = (short) (BitData_struct.mask >> 1);

            if (BitData_struct.mask == 0) {
                BitData_struct.mask = KU8_MASK_VALUE;
            }
        }

        return return_value;
    }

    /**
     * Emits the partial byte if any bit is pending (mask not 128), with its unused low bits left
     * at 0. It then flushes the staging block and resets both structures.
     */
    private static void WriteLastByte(BIT_DATA BitData_struct,
                                      IO_BUFFER io_buffer) {
        final int KU8_MASK_VALUE = 128;

        if (BitData_struct.mask != KU8_MASK_VALUE) {
            byte value;

            value = (byte) BitData_struct.rack;

            OutputToBuffer(BitData_struct.data, io_buffer, value);
        }

        WriteFromBuffer(BitData_struct.data, io_buffer);

        InitBIT_DATA(BitData_struct);
        InitBufferVars(io_buffer);

        return;
    }


    private static void InitBIT_DATA(BIT_DATA BitData_struct) {
        final int KU8_MASK_VALUE = 128;

        BitData_struct.rack = 0;
        BitData_struct.mask = KU8_MASK_VALUE;

        return;
    }


    /**
     * Refills when the stage is used up, and flags EOF when a refill produced no byte. In that
     * case the returned value is stale, so callers must check bIsEOF before using it.
     */
    private static byte InputFromBuffer(BYTE_DATA ByteData_struct,
                                        IO_BUFFER io_buffer) {
        byte return_value;

        if (io_buffer.readIndex == io_buffer.readCount) {
            ReadInBuffer(ByteData_struct, io_buffer);
        }

        // After a refill readIndex is 0, so this only holds when the refill brought 0 bytes. For
        // example, a final stage of 904 bytes still serves all 904 bytes before EOF is raised.
        if ((io_buffer.readIndex == io_buffer.readCount)
                && (io_buffer.readCount < io_buffer.buffer.length)) {
            io_buffer.bIsEOF = true;
        } else {
            io_buffer.bIsEOF = false;
        }

        return_value = io_buffer.buffer[io_buffer.readIndex];
        io_buffer.readIndex++;

        return return_value;
    }

    /**
     * Same as InputFromBuffer, except that at EOF the index is left where it is, so every later
     * call refills again and reports EOF again. LZCompress relies on this because it keeps asking
     * for bytes after the input ends while the look-ahead drains.
     */
    private static byte InputFromBufferStopAtEOF(BYTE_DATA ByteData_struct,
                                         IO_BUFFER io_buffer) {
        byte return_value;

        if (io_buffer.readIndex == io_buffer.readCount) {
            ReadInBuffer(ByteData_struct, io_buffer);
        }

        if ((io_buffer.readIndex == io_buffer.readCount)
                && (io_buffer.readCount < io_buffer.buffer.length)) {
            io_buffer.bIsEOF = true;
        } else {
            io_buffer.bIsEOF = false;
        }

        return_value = io_buffer.buffer[io_buffer.readIndex];

        if (!io_buffer.bIsEOF) {
            io_buffer.readIndex++;
        } else {
            if (io_buffer.readIndex < io_buffer.readCount) {
                io_buffer.readIndex++;
            }
        }

        return return_value;
    }

    /**
     * Flushes the stage to the destination only when it is full, so up to 2048 bytes can wait here
     * until the final WriteFromBuffer.
     */
    private static void OutputToBuffer(BYTE_DATA ByteData_struct,
                                       IO_BUFFER io_buffer,
                                       byte value) {
        if (io_buffer.writeIndex == io_buffer.buffer.length) {
            WriteFromBuffer(ByteData_struct, io_buffer);
        }

        io_buffer.buffer[io_buffer.writeIndex] = value;
        io_buffer.writeIndex++;

        return;
    }


    /**
     * Copies the next chunk of at most 2048 bytes from the source at its cursor, bounded by
     * m_nDataSize, and rewinds readIndex. For example, a 5000-byte source yields 2048, 2048, 904
     * and then 0 bytes, and that 0 is what InputFromBuffer reports as EOF.
     */
    private static void ReadInBuffer(BYTE_DATA ByteData_struct,
                                     IO_BUFFER io_buffer) {
        if (io_buffer == null) {
            return;
        }

        // A null source reads as empty.
        if (ByteData_struct.m_lpbyData == null) {
            io_buffer.readCount = 0;
            io_buffer.readIndex = 0;

            return;
        }

        io_buffer.readCount = 0;

        if ((ByteData_struct.m_nDataSize > 0) &&
                (ByteData_struct.m_nCurrentIndex < ByteData_struct.m_nDataSize)) {
            long nRemainingData;

            nRemainingData = ByteData_struct.m_nDataSize - ByteData_struct.m_nCurrentIndex;

            if (nRemainingData >= io_buffer.buffer.length) {
                System.arraycopy(ByteData_struct.m_lpbyData,
                        (int) (ByteData_struct.m_nCurrentIndex),
                        io_buffer.buffer,
                        0,
                        io_buffer.buffer.length);

                io_buffer.readCount = io_buffer.buffer.length;
                ByteData_struct.m_nCurrentIndex =
                        ByteData_struct.m_nCurrentIndex + io_buffer.readCount;
            } else {
                System.arraycopy(ByteData_struct.m_lpbyData,
                        (int) (ByteData_struct.m_nCurrentIndex),
                        io_buffer.buffer,
                        0,
                        (int) (nRemainingData));

                io_buffer.readCount = (int) nRemainingData;
                ByteData_struct.m_nCurrentIndex =
                        ByteData_struct.m_nCurrentIndex + io_buffer.readCount;
            }
        }

        io_buffer.readIndex = 0;

        return;
    }

    /**
     * Copies the staged bytes into the destination only when they fit within m_nDataSize, but
     * always advances the cursor. The cursor thus ends as the total output length, which the entry
     * points compare with the size to detect a short or null destination and report the size
     * needed.
     */
    private static void WriteFromBuffer(BYTE_DATA ByteData_struct,
                                        IO_BUFFER io_buffer) {
        if (ByteData_struct.m_lpbyData != null) {
            if ((ByteData_struct.m_nCurrentIndex + io_buffer.writeIndex) <=
                    ByteData_struct.m_nDataSize) {
                System.arraycopy(io_buffer.buffer,
                        0,
                        ByteData_struct.m_lpbyData,
                        (int) (ByteData_struct.m_nCurrentIndex),
                        io_buffer.writeIndex);
                io_buffer.writeCount = io_buffer.writeIndex;
            }

        }
        ByteData_struct.m_nCurrentIndex =
                ByteData_struct.m_nCurrentIndex + io_buffer.writeIndex;
        io_buffer.writeIndex = 0;

        return;

    }



/*
**   WHAT IT DOES
**   This routine resets every tree node and makes node r the only
**   child of the tree root.
*/

    private static void InitTree(int r) {
        int i;

        // The static array starts as nulls, so nodes are allocated on the first call and only
        // reinitialised after that.
        for (i = 0; i < tree.length; i++) {
            if (tree[i] == null) {
                tree[i] = new CTree();
            } else {
                tree[i].Init();
            }
        }

        tree[TREE_ROOT].larger_child = r;
        tree[r].parent = TREE_ROOT;
        tree[r].larger_child = UNUSED;
        tree[r].smaller_child = UNUSED;

        return;
    }


    /**
     * Records which link AddString followed, so the new node is hung in that same empty slot.
     */
    enum ChildType {
        smaller_child,
        larger_child,
    }


/*
**   WHAT IS IT
**   This routine does work for LZCompress.
**
**   WHAT IT DOES
**   This routine is used to insert a new string into the tree which MUST
**   be done after a phrase is output, but before the window is updated.
**   This routine returns the longest match to the new string, which
**   determines whether or not the string is coded as a single character
**   or a string/index pair.
*/

    private static CAddStringResult AddString(int new_node, int match_position) {
        int i;
        int anchor;
        int child;
        ChildType childType;
        int delta;

        CAddStringResult AddStringResult_struct = new CAddStringResult();

        // match_position is handed back unchanged when nothing is inserted, so LZCompress keeps
        // its previous position.
        AddStringResult_struct.matchPosition = match_position;

        // Position 0 is never inserted. Returning length 0 makes the next code a literal.
        if (new_node == END_OF_STREAM) {
            AddStringResult_struct.matchPosition = match_position;
            AddStringResult_struct.matchLength = 0;
            return AddStringResult_struct;
        }

        //initialisations...
        anchor = tree[TREE_ROOT].larger_child;
        AddStringResult_struct.matchLength = 0;
        delta = 0;

        // Walks down from the root's child, comparing the new phrase with each node's phrase byte
        // by byte, up to 17 bytes.
        for (; ; ) {
            for (i = 0; i < LOOK_AHEAD_SIZE; i++) {
                // delta is the difference of the first unequal bytes and decides the direction.
                // For example, 'A' against 'C' gives -2, so the search goes to the smaller child.
                delta = window[MOD_WINDOW(new_node + i)] - window[MOD_WINDOW(anchor + i)];
                if (delta != 0) {
                    break;
                }
            }

            // The >= lets a later node with an equal match length replace the earlier one, so
            // among equally long matches the one found deepest on the path wins.
            if (i >= AddStringResult_struct.matchLength) {
                AddStringResult_struct.matchLength = i;
                match_position = anchor;
                AddStringResult_struct.matchPosition = match_position;

                // A full 17-byte match means the phrases are identical. The new node takes the old
                // one's place instead of adding a duplicate, and the old position drops out of the
                // tree.
                if (AddStringResult_struct.matchLength >= LOOK_AHEAD_SIZE) {
                    ReplaceNode(anchor, new_node);
                    return AddStringResult_struct;
                }
            }

            if (delta >= 0) {
                childType = ChildType.larger_child;
                child = tree[anchor].larger_child;
            } else {
                childType = ChildType.smaller_child;
                child = tree[anchor].smaller_child;
            }

            // An empty slot ends the search, and the new node is hung there as a leaf.
            if (child == UNUSED) {
                if (childType == ChildType.larger_child) {
                    tree[anchor].larger_child = new_node;
                } else {
                    tree[anchor].smaller_child = new_node;
                }
                break;
            }

            anchor = child;
        }

        tree[new_node].parent = anchor;
        tree[new_node].larger_child = UNUSED;
        tree[new_node].smaller_child = UNUSED;

        return AddStringResult_struct;
    }


/*
**   WHAT IS IT
**   This routine does work for LZCompress.
**
**   WHAT IT DOES
**   This routine is used to delete a node from the tree. This involves
**   locating a suitable replacement for the phrase and updating the
**   tree accordingly.
*/

    private static void DeleteString(int p) {
        int replacement;

        // Positions never inserted, or already removed, have parent UNUSED and are skipped.
        // LZCompress calls this for each position it is about to overwrite, whether or not that
        // position was inserted.
        if (tree[p].parent == UNUSED) {
            return;
        }

        if (tree[p].larger_child == UNUSED) {
            ContractNode(p, tree[p].smaller_child);
        } else {
            if (tree[p].smaller_child == UNUSED) {
                ContractNode(p, tree[p].larger_child);
            } else {
                // With two children, the predecessor is unlinked first and then moved into p's
                // place. The predecessor has no larger child, so its own deletion takes a contract
                // path.
                replacement = FindNextNode(p);
                DeleteString(replacement);
                ReplaceNode(p, replacement);
            }
        }

        return;
    }


/*
**   WHAT IS IT
**   This routine does work for DeleteString method.
**
**   WHAT IT DOES
**   This routine is used when a node in the tree has at most one
**   child and needs to be removed; the child takes its place.
*/

    private static void ContractNode(int old_node, int new_node) {

        // When new_node is UNUSED, this and the parent updates below write into tree[0], the slot
        // that stands for no node.
        tree[new_node].parent = tree[old_node].parent;

        if (tree[tree[old_node].parent].larger_child == old_node) {
            tree[tree[old_node].parent].larger_child = new_node;
        } else {
            tree[tree[old_node].parent].smaller_child = new_node;
        }

        // Clearing parent marks old_node as out of the tree for later DeleteString calls.
        tree[old_node].parent = UNUSED;

        return;
    }


/*
**   WHAT IS IT
**   This routine does work for DeleteString and AddString.
**
**   WHAT IT DOES
**   This routine is used to replace one node with another in the tree.
*/

    private static void ReplaceNode(int old_node, int new_node) {
        int parent_node;

        parent_node = tree[old_node].parent;

        // new_node takes over old_node's slot in the parent and both of its children. The slot is
        // chosen by comparing indices, so old_node must be a child of its recorded parent.
        if (tree[parent_node].smaller_child == old_node) {
            tree[parent_node].smaller_child = new_node;
        } else {
            tree[parent_node].larger_child = new_node;
        }

        tree[new_node].parent = tree[old_node].parent;
        tree[new_node].smaller_child = tree[old_node].smaller_child;
        tree[new_node].larger_child = tree[old_node].larger_child;

        tree[tree[new_node].smaller_child].parent = new_node;
        tree[tree[new_node].larger_child].parent = new_node;

        // old_node leaves the tree. When called from AddString, this drops the older copy of an
        // identical phrase.
        tree[old_node].parent = UNUSED;

        return;
    }

    /*
     **   WHAT IS IT
     **   This routine does work for DeleteString.
     **
     **   WHAT IT DOES
     **   This routine is used to locate the next smaller node in the
     **   tree (the largest node of the smaller subtree). This is used by
     **   DeleteString when the node being deleted has both children.
     */

    private static int FindNextNode(int node) {
        int next;

        // Requires a smaller child, and DeleteString only calls this when both children exist.
        next = tree[node].smaller_child;

        while (tree[next].larger_child != UNUSED) {
            next = tree[next].larger_child;
        }

        return next;
    }

    /*
    **   WHAT IS IT
    **   This is the main interface for the LZSS compression code.
    **
    **   WHAT IT DOES
    **   This routine does the actual LZSS compression of a buffer of data.
    **   Outputs to a custom buffer with looping for handling large buffers.
    */

    public static boolean LZCompress(CCompressParams pCompressParams_s) {
        // CCompressParams brings byActualData and nActualDataSize in, byCompressedData and
        // nCompressedBufferSize as the destination, and carries nCompressedByteCount, nResult and
        // strErrorMessage out.
        BYTE_DATA ByteData_struct = new BYTE_DATA();
        int match_length;   /* length of longest match to the */
        /* current position */
        int match_position; /* location of longest match to */
        /* current position */
        BIT_DATA BitData_struct = new BIT_DATA();
        int i;
        int c;
        int len;         /* amount of data in the look ahead buffer */
        int r;         /* current position in the window */

        int last_match_length;
        IO_BUFFER OutputBuffer_struct = new IO_BUFFER();
        IO_BUFFER InputBuffer_struct = new IO_BUFFER();

        // Count and result are set to failure values first, so every early return reports an
        // error.
        pCompressParams_s.nCompressedByteCount = 0;
        pCompressParams_s.nResult = AppError.E_INVALID_PARAM;

        /* "rack" holds bits not yet put into an output buffer */
        /* "mask" is used to determine where in the rack the next bit should go */

        if (pCompressParams_s.byActualData == null) {
            pCompressParams_s.strErrorMessage =
                    "Invalid parameter to compression routine: actual data buffer";
            return false;
        }

        if (pCompressParams_s.nActualDataSize <= 0) {
            pCompressParams_s.strErrorMessage =
                    "Invalid parameter to compression routine: actual data size";
            return false;
        }

        ByteData_struct.m_lpbyData = pCompressParams_s.byActualData;
        ByteData_struct.m_nDataSize = pCompressParams_s.nActualDataSize;
        ByteData_struct.m_nCurrentIndex = 0;

        //start of compression code...
        OpenBitData(BitData_struct,
                pCompressParams_s.byCompressedData,
                pCompressParams_s.nCompressedBufferSize);

        InitBufferVars(OutputBuffer_struct);
        InitBufferVars(InputBuffer_struct);

        /* the window is cleared to 0 in every entry */
        Arrays.fill(window, 0);

        /* Read in the first LOOK_AHEAD_SIZE characters. This is the initial look
           ahead buffer */

        for (i = 0; i < LOOK_AHEAD_SIZE; i++) {
            int current_char;
            // Fills window positions 1 to 17 with the first bytes, stopping early for input
            // shorter than 17 bytes; len then counts the bytes in the look-ahead. Position 0 is
            // left out so it never becomes a tree node.
            current_char = InputFromBufferStopAtEOF(ByteData_struct, InputBuffer_struct);
            // Masking to 0..255 removes the sign of Java's byte, so window values compare as
            // unsigned.
            current_char = current_char & 255;
            if (InputBuffer_struct.bIsEOF) {
                break;
            }
            window[i + 1] = current_char;
        }
        len = i;

        /* Initialize the binary search tree with the phrase at window index 1 */

        InitTree(1);

        // A zero match length makes the first byte a literal, since the tree has nothing to match
        // yet.
        match_length = 0;

        match_position = 0;
        r = 1;

        /* run through the data and compress it */
        /* Run the following code while there is still data in the buffer */

        while (len > 0) {
            /* Allow a "backdown" break even of one to compensate for using one bit
               to flag between a character and an index/length pair */

            if (match_length > len) {
                /* Make sure we do not use bytes outside the input stream */

                match_length = len;
            }

            // Lengths 0 and 1 become a 1 flag and 8 literal bits, and longer ones a 0 flag, a
            // 12-bit position and a 4-bit length minus 2. For example, a 5-byte match at position
            // 300 gives 0, 000100101100, 0011.
            if (match_length <= BREAK_EVEN) {
                //single character
                OutputBit(BitData_struct, OutputBuffer_struct, 1);
                OutputBits(BitData_struct, OutputBuffer_struct, window[r], 8);
                last_match_length = 1;
            } else {
                OutputBit(BitData_struct, OutputBuffer_struct, 0);
                OutputBits(BitData_struct, OutputBuffer_struct, match_position, INDEX_BIT_COUNT);
                OutputBits(BitData_struct, OutputBuffer_struct, match_length - (BREAK_EVEN + 1), LENGTH_BIT_COUNT);
                last_match_length = match_length;
            }

            // For each byte consumed, the phrase at r + 17 is removed before that slot takes the
            // next input byte, r advances, and the phrase now at r is added. The match returned on
            // the last pass is the one used for the next code.
            for (i = 0; i < last_match_length; i++) {
                DeleteString(MOD_WINDOW(r + LOOK_AHEAD_SIZE));

                c = InputFromBufferStopAtEOF(ByteData_struct, InputBuffer_struct);
                c = c & 255;

                // After the input ends no byte is stored and len shrinks instead, so the outer
                // loop stops once every look-ahead byte has been coded.
                if (InputBuffer_struct.bIsEOF) {
                    len--;
                } else {
                    window[MOD_WINDOW(r + LOOK_AHEAD_SIZE)] = c;
                }

                r++;
                r = MOD_WINDOW(r);

                // Once len is 0 nothing is left to encode, and the tree is not touched.
                if (len != 0) {
                    CAddStringResult AddStringResult_struct;

                    AddStringResult_struct = AddString(r, match_position);
                    match_length = AddStringResult_struct.matchLength;
                    match_position = AddStringResult_struct.matchPosition;
                }
            } /*end of for loop */
        }

        // The end marker is a 0 flag and position 0, 13 bits with no length field. For example, a
        // one-byte input gives 9 literal bits plus these 13, which is 22 bits padded to 3 bytes.
        OutputBit(BitData_struct, OutputBuffer_struct, 0);
        OutputBits(BitData_struct, OutputBuffer_struct, 0, INDEX_BIT_COUNT);

        WriteLastByte(BitData_struct, OutputBuffer_struct);

        // Set even when the buffer was too small, so the caller learns the size needed.
        pCompressParams_s.nCompressedByteCount = (int) BitData_struct.data.m_nCurrentIndex;

        // The check comes after the whole stream is coded, because only then is the total length
        // known.
        if (pCompressParams_s.byCompressedData == null
                || BitData_struct.data.m_nCurrentIndex > BitData_struct.data.m_nDataSize) {
            pCompressParams_s.strErrorMessage =
                    "Insufficient compression data buffer. Required size " +
                            BitData_struct.data.m_nCurrentIndex;
            pCompressParams_s.nResult = AppError.E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE;

            return false;
        }

        pCompressParams_s.nResult = 0;
        return true;
    }


    /*
    **   WHAT IS IT
    **   This routine reads code words from the compressed buffer, decodes
    **   them and outputs the characters represented by the codes
    **   to the actual data buffer.
    **
    **   WHAT IT DOES
    **   This routine expands previously compressed data.
    */

    public static boolean LZExpand(CExpandParams pExpandParams_s) {
        int i;
        int j;           /* indexes */
        int c;           /* current byte */
        int char_match_position;
        int char_match_length;
        BIT_DATA BitData_struct = new BIT_DATA();
        IO_BUFFER InputBuffer_struct = new IO_BUFFER();
        IO_BUFFER OutputBuffer_struct = new IO_BUFFER();
        int r;        /* position in text buffer */
        BYTE_DATA ExpandByteData_s;

        // Failure values are set first, so every early return reports an error.
        pExpandParams_s.nActualDataSize = 0;
        pExpandParams_s.nResult = AppError.E_INVALID_PARAM;

        if (pExpandParams_s.byCompressedDataBuffer == null) {
            pExpandParams_s.strErrorMessage =
                    "Invalid parameter to expand routine: compressed data buffer";
            return false;
        }

        if (pExpandParams_s.nCompressedDataSize <= 0) {
            pExpandParams_s.strErrorMessage =
                    "Invalid parameter to expand routine: compressed data size";
            return false;
        }

        OpenBitData(BitData_struct,
                pExpandParams_s.byCompressedDataBuffer,
                pExpandParams_s.nCompressedDataSize);

        InitBufferVars(InputBuffer_struct);
        InitBufferVars(OutputBuffer_struct);

        ExpandByteData_s = new BYTE_DATA();

        // The destination may be null. Bytes are then counted but not stored, and the check at the
        // end reports the size needed.
        ExpandByteData_s.m_lpbyData = pExpandParams_s.byActualDataBuffer;
        ExpandByteData_s.m_nDataSize = pExpandParams_s.nActualDataBufferSize;
        ExpandByteData_s.m_nCurrentIndex = 0;

        // The window is zeroed and r starts at 1 just as in LZCompress, so the positions in the
        // codes refer to the same bytes on both sides.
        Arrays.fill(window, 0);

        r = 1;

        for (; ; ) {
            // Each step reads one flag bit. The loop ends only at the end marker, and input that
            // runs out first raises IllegalStateException from InputBit or InputBits.
            c = InputBit(BitData_struct, InputBuffer_struct);

            /*
             **  Uncompressed char follows
             */
            if (c != 0) {
                int code;

                code = (int) InputBits(BitData_struct, InputBuffer_struct, 8);
                //output code
                OutputToBuffer(ExpandByteData_s, OutputBuffer_struct, (byte) (code & 255));

                // Each output byte is also written into the window at r, so later position codes
                // can refer to it.
                window[r] = code;
                r++;
                r = MOD_WINDOW(r);
            } else {
                /* offset and length */
                char_match_position = (int) InputBits(BitData_struct, InputBuffer_struct, INDEX_BIT_COUNT);

                // Position 0 is the end marker, so no length bits follow it.
                if (char_match_position == END_OF_STREAM) {
                    break;
                }

                char_match_length = (int) InputBits(BitData_struct, InputBuffer_struct, LENGTH_BIT_COUNT);

                /* unpack offset and length */
                char_match_length = char_match_length + 1;

                // The stored length is the match length minus 2, so adding 1 and looping with <=
                // copies code + 2 bytes; for example, code 3 copies 5 bytes.
                for (i = 0; i <= char_match_length; i++) {
                    int window_value;
                    j = MOD_WINDOW(char_match_position + i);

                    window_value = window[j];

                    /*
                    **    output next characters
                    */

                    OutputToBuffer(ExpandByteData_s, OutputBuffer_struct, (byte) (window_value & 255));

                    // Copying one byte at a time lets a match overlap the bytes it produces. For
                    // example, position r-1 with length 5 repeats the last byte five times.
                    window[r] = window_value;
                    r++;
                    r = MOD_WINDOW(r);
                }
            }
        }

        // Flushes the last, partly filled stage, which OutputToBuffer only writes out when it is
        // full.
        WriteFromBuffer(ExpandByteData_s, OutputBuffer_struct);

        // The cursor counts every decoded byte, including those that did not fit.
        pExpandParams_s.nActualDataSize = (int) ExpandByteData_s.m_nCurrentIndex;

        if (pExpandParams_s.byActualDataBuffer == null
                || ExpandByteData_s.m_nCurrentIndex > ExpandByteData_s.m_nDataSize) {
            pExpandParams_s.strErrorMessage =
                    "Insufficient actual data buffer to expand the data. Required size: " +
                            ExpandByteData_s.m_nCurrentIndex;
            pExpandParams_s.nResult = AppError.E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE;
            return false;
        }

        pExpandParams_s.nResult = 0;

        return true;
    }


}
