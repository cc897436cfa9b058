package kd.epm.far.business.common.module.middle.node.format.base;

/**
 * Body format of a middle module; it carries no settings of its own yet.
 */
public class BodyNode {
}
