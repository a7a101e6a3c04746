/*
 * Runs IIDGenerator's command-line main with scripted input and checks the printed IID and
 * namespace range, then checks that the namespace is recovered from an IID built from it.
 */
package com.eltelor.dts.common;

import com.eltelor.testutil.ScriptedInput;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * IIDGenerator's main: an IID, and the IID range of a namespace (each run ends at its "Press Enter" prompt).
 */
public class IIDGeneratorTest {

    @Test
    void iidAndLimits() {
        String out = ScriptedInput.run(new String[] {""}, () -> IIDGenerator.main(new String[] {"-iid", "10", "100", "true"}));
        // The namespace sits above bit 47, so namespace 10 with object 100 gives 10·2^47 + 100,
        // and namespace 10 spans every value from 10 << 47 up to (11 << 47) − 1.
        assertTrue(out.contains("NamespaceID=10, ObjectID=100") && out.contains("GID = " + ((10L << 47) + 100)), out);
        out = ScriptedInput.run(new String[] {""}, () -> IIDGenerator.main(new String[] {"-limits", "10", "true"}));
        assertTrue(out.contains("Minimum IID value = " + (10L << 47)) && out.contains("Maximum IID value = " + ((11L << 47) - 1)), out);
    }

    @Test
    void namespaceOfAnIidIsTheOneItWasBuiltFrom() {
        assertEquals(10, IIDGenerator.getNamespaceIdFromGid(IIDGenerator.getIID(10, 100)));
    }
}
