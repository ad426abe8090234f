package dev.calrobex.common.memory;

/** One binding that an import moves from its current key to the remembered one. */
public record BindingImport(String modId, String translationKey, String oldKey, String newKey) {
}
