/*
 * Checks SpiServiceUtil against the services registered for Greeter. loadDefault returns the
 * registered implementation whose isDefault is true. loadByName matches getName ignoring case,
 * returns the same instance on repeat calls, and falls back to the default for unknown names. With
 * nothing registered, loadDefault instantiates the given class and loadByName throws
 * IllegalStateException; passing false turns either throw into a null result.
 */
package org.ralvenex.extension.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.ralvenex.extension.conversion.IDefault;

class SpiServiceUtilTest {

    /** Registered in META-INF/services with English and French. */
    public interface Greeter extends IDefault {
    }

    /** Nothing is registered for it. */
    public interface Unregistered extends IDefault {
    }

    /**
     * isDefault is false here, so of the registered pair only French is the default.
     */
    public static class English implements Greeter, Unregistered {
        public boolean isDefault() {
            return false;
        }

        public String getName() {
            return "english";
        }
    }

    /**
     * Extends English, so it also implements Unregistered, but overrides both methods to be the
     * default and to answer "french".
     */
    public static class French extends English {
        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public String getName() {
            return "french";
        }
    }

    @Test
    void servicesAreFoundByNameIgnoringCaseElseTheDefault() {
        // French wins as the default even though English.class is the fallback class given.
        assertEquals("french", SpiServiceUtil.loadDefault(Greeter.class, English.class).getName());
        Greeter english = SpiServiceUtil.loadByName(Greeter.class, "ENGLISH", English.class);
        assertEquals("english", english.getName());
        // Asking again by the same name returns the very same object, so loaded instances are
        // reused.
        assertSame(english, SpiServiceUtil.loadByName(Greeter.class, "ENGLISH", English.class));
        // A name that matches no registered getName, even a valid class name, gives the default.
        assertEquals("french", SpiServiceUtil.loadByName(Greeter.class, "java.lang.Long", English.class).getName());
        assertEquals("french", SpiServiceUtil.loadByName(Greeter.class, "spanish", English.class).getName());
    }

    @Test
    void withNothingRegisteredTheDefaultClassOrTheThrowChoiceDecides() {
        assertEquals(English.class, SpiServiceUtil.loadDefault(Unregistered.class, English.class).getClass());
        assertNull(SpiServiceUtil.loadDefault(Unregistered.class, null, false));
        // With nothing registered and no default class, the two-argument form throws.
        assertThrows(IllegalStateException.class, () -> SpiServiceUtil.loadDefault(Unregistered.class, null));
        assertNull(SpiServiceUtil.loadByName(Unregistered.class, "english", English.class, false));
        // Unlike loadDefault, loadByName does not fall back to the given class when nothing is
        // registered.
        assertThrows(IllegalStateException.class, () -> SpiServiceUtil.loadByName(Unregistered.class, "english", English.class));
    }
}
